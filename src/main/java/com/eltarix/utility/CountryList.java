/*
 * Holds one public array of country names and nothing else, with no lookup methods. Turning an
 * index into a name is a direct array read. An index outside 0..length-1 throws
 * ArrayIndexOutOfBoundsException, and finding a name's position takes a linear scan.
 */
package com.eltarix.utility;

/**
 * Country names in the shop's country id order: the id of countries[i] is i + 1, so Malaysia at
 * index 128 is country 129.
 */
public class CountryList
{
    /**
     * final fixes only the array reference; its elements can still be reassigned by any caller.
     * The names are in alphabetical order by English short name, in ASCII without accents (Cote
     * d'Ivoire, Reunion, Sao Tome & Principe). They use "&" and the "St." forms, so a search must
     * match these exact spellings, such as "Bosnia & Herzegovina", not "and".
     */
    public static final String[] countries = {
        "Afghanistan", "Albania", "Algeria", "American Samoa", "Andorra", "Angola", "Anguilla",
        "Antarctica", "Antigua & Barbuda", "Argentina", "Armenia", "Aruba", "Australia", "Austria",
        "Azerbaijan", "Bahamas", "Bahrain", "Bangladesh", "Barbados", "Belarus", "Belgium",
        "Belize", "Benin", "Bermuda", "Bhutan", "Bolivia", "Bosnia & Herzegovina", "Botswana",
        "Bouvet Island", "Brazil", "British Indian Ocean Territory", "British Virgin Islands",
        "Brunei", "Bulgaria", "Burkina Faso", "Burundi", "Cambodia", "Cameroon", "Canada",
        "Cape Verde", "Cayman Islands", "Central African Republic", "Chad", "Chile", "China",
        "Christmas Island", "Cocos (Keeling) Islands", "Colombia", "Comoros",
        "Congo - Brazzaville", "Congo - Kinshasa", "Cook Islands", "Costa Rica", "Cote d'Ivoire",
        "Croatia", "Cuba", "Cyprus", "Czechia", "Denmark", "Djibouti", "Dominica",
        "Dominican Republic", "Ecuador", "Egypt", "El Salvador", "Equatorial Guinea", "Eritrea",
        "Estonia", "Eswatini", "Ethiopia", "Falkland Islands", "Faroe Islands", "Fiji", "Finland",
        "France", "French Guiana", "French Polynesia", "French Southern Territories", "Gabon",
        "Gambia", "Georgia", "Germany", "Ghana", "Gibraltar", "Greece", "Greenland", "Grenada",
        "Guadeloupe", "Guam", "Guatemala", "Guinea", "Guinea-Bissau", "Guyana", "Haiti",
        "Heard & McDonald Islands", "Honduras", "Hong Kong SAR China", "Hungary", "Iceland",
        "India", "Indonesia", "Iran", "Iraq", "Ireland", "Isle of Man", "Israel", "Italy",
        "Jamaica", "Japan", "Jersey", "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Kuwait",
        "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya", "Liechtenstein",
        "Lithuania", "Luxembourg", "Macao SAR China", "Madagascar", "Malawi", "Malaysia",
        "Maldives", "Mali", "Malta", "Marshall Islands", "Martinique", "Mauritania", "Mauritius",
        "Mayotte", "Mexico", "Micronesia", "Moldova", "Monaco", "Mongolia", "Montenegro",
        "Montserrat", "Morocco", "Mozambique", "Myanmar (Burma)", "Namibia", "Nauru", "Nepal",
        "Netherlands", "New Caledonia", "New Zealand", "Nicaragua", "Niger", "Nigeria", "Niue",
        "Norfolk Island", "North Korea", "North Macedonia", "Northern Mariana Islands", "Norway",
        "Oman", "Pakistan", "Palau", "Palestinian Territories", "Panama", "Papua New Guinea",
        "Paraguay", "Peru", "Philippines", "Pitcairn Islands", "Poland", "Portugal", "Puerto Rico",
        "Qatar", "Reunion", "Romania", "Russia", "Rwanda", "Samoa", "San Marino",
        "Sao Tome & Principe", "Saudi Arabia", "Senegal", "Serbia", "Seychelles", "Sierra Leone",
        "Singapore", "Sint Maarten", "Slovakia", "Slovenia", "Solomon Islands", "Somalia",
        "South Africa", "South Georgia & South Sandwich Islands", "South Korea", "South Sudan",
        "Spain", "Sri Lanka", "St. Barthelemy", "St. Helena", "St. Kitts & Nevis", "St. Lucia",
        "St. Martin", "St. Pierre & Miquelon", "St. Vincent & Grenadines", "Sudan", "Suriname",
        "Svalbard & Jan Mayen", "Sweden", "Switzerland", "Syria", "Taiwan", "Tajikistan",
        "Tanzania", "Thailand", "Timor-Leste", "Togo", "Tokelau", "Tonga", "Trinidad & Tobago",
        "Tunisia", "Turkey", "Turkmenistan", "Turks & Caicos Islands", "Tuvalu",
        "U.S. Outlying Islands", "U.S. Virgin Islands", "Uganda", "Ukraine",
        "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "Uzbekistan",
        "Vanuatu", "Vatican City", "Venezuela", "Vietnam", "Wallis & Futuna", "Western Sahara",
        "Yemen", "Zambia", "Zimbabwe"
    };
}
