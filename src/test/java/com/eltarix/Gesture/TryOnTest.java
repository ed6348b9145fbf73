/*
 * Robolectric tests of the try-on flow: reaching the try-on screen from the main menu, feeding it
 * a photo through the Gallery provider, then checking face-shape covers, touch gestures on the
 * photo, sharing, rotation and the wish list behind a login. pickPhoto answers the app's
 * ACTION_GET_CONTENT request with a content Uri that Gallery serves from a PNG written to the
 * cache directory. Gestures are built by touch and read back from SandboxView's matrix; sharing is
 * checked through package-manager records, the started intents and Request's last upload fields;
 * the wish list is fetched from the shop with the logged-in session.
 */
package com.eltarix.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;

import com.brasatix.hijab2go.R;
import com.eltarix.AppDriver;
import com.eltarix.fragment.FaceTypeAdjustment;
import com.eltarix.hijab2go.MainActivity;
import com.eltarix.hijab2go.TryOnHijabActivity;
import com.eltarix.hijab2go.UserLoginActivity;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.SpStorage;
import com.facebook.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TryOnTest extends AppDriver {

    /**
     * shiftsRight is the number of ibShiftRight taps before the photo is picked; the test that
     * passes 2 then expects SpStorage's face type to be 2.
     */
    private TryOnHijabActivity openTryOnWithPhoto(int shiftsRight) throws Exception {
        tap(launch(MainActivity.class, new Intent()), R.id.ibTryItOn);
        TryOnHijabActivity tryOn = opened(TryOnHijabActivity.class);
        for (int i = 0; i < shiftsRight; i++) tap(tryOn, R.id.ibShiftRight);
        pickPhoto(tryOn);
        // Requires both the fragment and a price beginning with RM, so callers get a product view
        // with its data shown.
        waitUntil("the product view", () -> screen(tryOn) instanceof FaceTypeAdjustment
                && tryOn.findViewById(R.id.tvPrice) != null && text(tryOn, R.id.tvPrice).startsWith("RM"));
        return tryOn;
    }

    private static void pickPhoto(TryOnHijabActivity tryOn) throws Exception {
        tap(tryOn, R.id.btnOpenGallery);
        Intent pick = nextStarted();
        // The app must ask for any image through GET_CONTENT; anything else fails here before a
        // photo is handed back.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A new TYPE_INT_RGB image is all black; no test looks at its pixels, only at its being a
        // readable PNG.
        ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Delivers a result for the recorded pick intent as if the user chose the file; the Uri's
        // last segment, me.png, is the name Gallery opens.
        shadowOf(tryOn).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/" + photo.getName())));
    }

    /** Hands a picked photo over as a gallery app does: a content Uri opened through a file descriptor. */
    public static class Gallery extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Beyond openFile the provider holds no data: queries return null and writes change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A crash on any of the app's threads fails the test (see AppDriver). */
    @Test
    public void anErrorPageOrNoAnswerFromTheShopLeavesTheTryOnRunning() throws Exception {
        // First round: a success status with an HTML page as the body.
        shopAnswers(200, "<html><body>Down for maintenance</body></html>");
        tap(launch(MainActivity.class, new Intent()), R.id.ibTryItOn);
        TryOnHijabActivity tryOn = opened(TryOnHijabActivity.class);
        pickPhoto(tryOn);
        waitUntil("the product view", () -> screen(tryOn) instanceof FaceTypeAdjustment);
        filter(tryOn, 1, 3); // Price: RM100 - RM200
        // Gives the filter's request time to run; any crash it causes is collected and fails the
        // test in stopShop.
        settle();

        // Second round: the same flow while every request gets a 503.
        shopAnswers(503, "Service Unavailable");
        tap(launch(MainActivity.class, new Intent()), R.id.ibTryItOn);
        TryOnHijabActivity again = opened(TryOnHijabActivity.class);
        pickPhoto(again);
        waitUntil("the product view", () -> screen(again) instanceof FaceTypeAdjustment);
        settle();
    }

    /**
     * Matches any memory-cache key that starts with the URL plus an underscore, whatever follows
     * it; a key equal to the bare URL does not count.
     */
    private static boolean coverLoaded(String url) {
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            if (key.startsWith(url + "_")) return true;
        }
        return false;
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer, so four floats make pointers 0 and 1; an odd
        // trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the values after the coordinates are meta state 0,
        // button state 0, x and y precision 1, then device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePhotoGoesUnderTheCoverOfTheChosenFaceShapeAndFollowsTheFingers() throws Exception {
        TryOnHijabActivity tryOn = openTryOnWithPhoto(2);
        assertEquals(2, SpStorage.getUserFaceType(tryOn)); // "Long", sent with the product request
        waitUntil("the long-face cover", () -> coverLoaded("http://www.shop.example/image/1/long.png"));

        FrameLayout container = (FrameLayout) tryOn.findViewById(R.id.flUserImageContainer);
        // The first child of the photo container is taken as the SandboxView; the cast fails
        // otherwise.
        SandboxView sandbox = (SandboxView) container.getChildAt(0);

        View guide = tryOn.findViewById(R.id.rlThirdLayer);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide layer is visible on arrival and a click hides it, leaving the photo open to
        // touches.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // One finger moving from (100,100) to (130,150) translates the photo by (30,50), so the
        // origin maps to (30,50).
        sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 150));
        float[] point = {0, 0};
        sandbox.matrix.mapPoints(point);
        assertEquals(30, point[0], 0.01);
        assertEquals(50, point[1], 0.01);

        // The second pointer goes down at index 1, shifted into the action's index bits and ORed
        // with POINTER_DOWN; the fingers start 100 px apart horizontally.
        sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 200, 100));
        // The second finger moves to (100,300) while the first stays at (100,100): the span grows
        // from 100 to 200 and turns from pointing right to pointing down, so scale 2 and rotation
        // 90 degrees are expected.
        sandbox.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        float[] values = new float[9];
        sandbox.matrix.getValues(values);
        // The first column gives scale as hypot(scaleX, skewY) and angle as atan2(skewY, scaleX),
        // whatever translation the earlier drag left.
        assertEquals(2, Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01);
        assertEquals(90, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.01);
    }

    @Test
    public void theSharedPictureGoesToFacebookOrInstagram() throws Exception {
        TryOnHijabActivity tryOn = openTryOnWithPhoto(0);
        tryOn.findViewById(R.id.rlThirdLayer).performClick();
        // The picture the share tap must write to the public Pictures directory before any target
        // is chosen.
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Hijab2Go/IMG_SHARE.jpg");

        tap(tryOn, R.id.ibSharing);
        assertTrue(shared.isFile());
        tapInDialog(tryOn, R.id.ibFacebook);
        // No Facebook package is registered yet, so this tap ends in the not-found toast.
        assertEquals("Facebook app not found on your device", toast());

        // Once the package is registered, the same button uploads the picture instead.
        install("com.facebook.katana");
        tapInDialog(tryOn, R.id.ibFacebook);
        waitForToast("Image uploaded on your wall");
        assertEquals(shared.getPath(), Request.lastUploadedFile.getPath());
        // The privacy parameter is itself a JSON string, so it is parsed again to read its value.
        assertEquals("ALL_FRIENDS", new JSONObject(Request.lastUploadParameters.getString("privacy")).getString("value"));

        tap(tryOn, R.id.ibSharing);
        install("com.instagram.android");
        // Instagram needs a resolve entry for an image/jpeg ACTION_SEND as well as the package
        // record.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new android.content.pm.ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.share.ShareHandler";
        shadowOf(tryOn.getPackageManager()).addResolveInfoForIntent(send, instagram);
        tapInDialog(tryOn, R.id.ibInstagram);
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        // The stream must be a file Uri for the same IMG_SHARE.jpg the Facebook upload used.
        assertEquals(Uri.fromFile(shared), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theShareDialogKeepsItsPictureWhenTheScreenTurns() throws Exception {
        TryOnHijabActivity tryOn = openTryOnWithPhoto(0);
        tryOn.findViewById(R.id.rlThirdLayer).performClick();
        tap(tryOn, R.id.ibSharing);
        install("com.facebook.katana");

        // The tap goes to the rebuilt activity, so the dialog's picture must survive the state
        // saved and restored across rotation.
        tapInDialog(rotated(tryOn), R.id.ibFacebook);
        waitForToast("Image uploaded on your wall");
    }

    private static void install(String packageName) {
        // Registers a package by name only; no activities come with it, so intents still need
        // their own resolve entries, as in the Instagram step.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void theWishButtonAsksForALoginThenKeepsTheShopsWishList() throws Exception {
        tap(launch(MainActivity.class, new Intent()), R.id.ibShopping);
        // A controller is kept instead of using opened, so the same activity can later be paused,
        // stopped and resumed.
        ActivityController<TryOnHijabActivity> controller =
                Robolectric.buildActivity(TryOnHijabActivity.class, nextStarted()).setup();
        TryOnHijabActivity shop = controller.get();
        GridView grid = (GridView) shop.findViewById(R.id.gridView);
        // Ensures the cell at index 1, tapped next, exists.
        waitUntil("the catalogue", () -> grid.getChildCount() > 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitUntil("the product view", () -> screen(shop) instanceof FaceTypeAdjustment);
        // Lets the product view's requests finish before the wish button is tapped.
        settle();

        tap(shop, R.id.ibWishList);
        Intent login = nextStarted();
        // Without a login the wish button opens the login screen, naming FaceTypeAdjustment as
        // where to return.
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("FaceTypeAdjustment", login.getStringExtra("return"));

        UserLoginActivity loginScreen = launch(UserLoginActivity.class, login);
        type(loginScreen, R.id.etEmail, "aisha@mail.example");
        type(loginScreen, R.id.etPassword, "secret123");
        tap(loginScreen, R.id.btnLogin);
        // The login is done once the login screen finishes itself.
        waitUntil("the login", loginScreen::isFinishing);

        // Back on the product view, which checks the login again and flags the wish list.
        controller.pause().stop().restart().start().resume();
        settle();
        ImageButton wish = (ImageButton) shop.findViewById(R.id.ibWishList);
        // This tap removes the wish: the icon becomes ic_wish_list and the shop's list, fetched
        // with the session, comes back empty.
        tap(shop, R.id.ibWishList); // product 2 is on the customer's wish list
        assertEquals(R.drawable.ic_wish_list, shadowOf(wish.getDrawable()).getCreatedFromResId());
        waitUntil("the wish removed", () -> wishList(shop).equals("[]"));

        // A second tap adds it back: ic_wish_listed, and the list again holds product_id 2.
        tap(shop, R.id.ibWishList);
        assertEquals(R.drawable.ic_wish_listed, shadowOf(wish.getDrawable()).getCreatedFromResId());
        waitUntil("the wish added", () -> wishList(shop).contains("\"product_id\":2"));
    }

    private static String wishList(Activity activity) {
        // Reads the list straight from the shop with the session the login stored, apart from what
        // the screen shows.
        return ContentDownloader.getServerResponseByHttpGet(LinkManager.getWishListUrl(),
                SpStorage.getUserSession(activity));
    }
}
