package com.eltarix.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brasatix.hijab2go.R;

import java.util.List;

/**
 * Offers sharing of one image Uri to Instagram or Facebook. The host activity must implement
 * FacebookLoginListener, which takes over Facebook sharing.
 */
public class ProductSharingDialog extends DialogFragment {

    private Context mContext;
    private Uri mImageUri;
    private ImageButton mibInstagram;
    private ImageButton mibFacebook;
    private FacebookLoginListener mFacebookLoginListener;


    /**
     * Create a new instance of ProductSharingDialog,
     * provides an additional parameter (uri of bitmap file that want to be shared)
     *
     * @param imageUri    Uri of the image file to be shared
     * @return  ProductSharingDialog fragment object
     */
    public static ProductSharingDialog newInstance(Uri imageUri) {
        ProductSharingDialog dialog = new ProductSharingDialog();
        // Kept in the arguments, which the framework hands to a rebuilt dialog.
        Bundle args = new Bundle();
        args.putParcelable("imageUri", imageUri);
        dialog.setArguments(args);
        return dialog;
    }



    /**
     * Interface definition for a callback to be invoked when user
     * requested Facebook login to share the image on their app
     */
    public interface FacebookLoginListener {
        void onFacebookLoginRequested(Uri imageUri);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Handle facebook login event through the callback interfaces
            mFacebookLoginListener = (FacebookLoginListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement all interfaces of ProductSharingDialog class.");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUri = getArguments().getParcelable("imageUri");
    }


    /**
     * Called when activity tries to show the created dialog
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext(); // get the running context

        View view = inflater.inflate(R.layout.dialog_product_sharing, container, false);
        view.setBackgroundResource(R.color.white);

        mibInstagram = (ImageButton)view.findViewById(R.id.ibInstagram);
        mibInstagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isInstagramFound()) {
                    // shareOnInstagram runs before the dialog is dismissed. The dialog closes even
                    // when no matching activity starts the share.
                    shareOnInstagram();
                    closeDialog();
                } else {
                    Toast.makeText(mContext, "Instagram app not found on your device", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mibFacebook = (ImageButton)view.findViewById(R.id.ibFacebook);
        mibFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isFacebookFound()) {
                    // This dialog only checks that Facebook is installed. Login and posting are
                    // left to the host activity, which receives the image Uri.
                    mFacebookLoginListener.onFacebookLoginRequested(mImageUri);
                    Toast.makeText(mContext, "Try to share on your wall...", Toast.LENGTH_SHORT).show();
                    closeDialog();
                } else {
                    Toast.makeText(mContext, "Facebook app not found on your device", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }


    /**
     * Called when dialog tries to be displayed.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, so the title is applied again on every start.
        getDialog().setTitle("Share on:");

        // Change default title line color
        Resources r = getResources();
        int color = getResources().getColor(R.color.btn_pink);
        // The divider is looked up by name in the "android" package and recoloured only if it
        // exists.
        int id = r.getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(id);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(color);
        }
    }


    /**
     * Close dialog window
     */
    private void closeDialog() {
        dismiss();
    }


    /**
     * Scan user phone if they have installed Instagram app!
     *
     * @return  True if app found, otherwise False
     */
    private boolean isInstagramFound() {
        boolean found = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed.
            // Reaching the next line means it was found.
            mContext.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }


    /**
     * Scan user phone if they have installed Facebook app!
     *
     * @return  True if app found, otherwise False
     */
    private boolean isFacebookFound() {
        boolean found = false;
        try {
            // Same installed-package check for the Facebook app package name.
            mContext.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }


    /**
     * Share the image to Instagram
     */
    private void shareOnInstagram() {
        String type = "instagram";
        Intent share = new Intent(Intent.ACTION_SEND);
        // Only handlers accepting image/jpeg are considered.
        share.setType("image/jpeg");
        boolean found = false;

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = mContext.getPackageManager()
                                    .queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // The first handler whose lowercased package or activity name contains "instagram"
                // wins. setPackage then pins the intent to the Instagram package.
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_STREAM, mImageUri);
                    share.setPackage("com.instagram.android");
                    found = true;
                    break;
                }
            }

            // With no match, this returns silently and no activity is started.
            if (!found) {
                return;
            }

            startActivity(share);
        }
    }

}
