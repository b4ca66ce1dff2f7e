/*
 * Two Robolectric tests of recommending the app. The first drives the whole path: the main page,
 * sign-in, and the wait for the reading time the server reports. It then goes through the
 * recommend row, the share page with its composed image, the WeChat entry screen's answer and the
 * reward toast. The second calls BitmapPSUtil.composeShareImage directly with one text part and
 * checks that some pixels come out in the part's colour.
 */
package eldara.business.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;

import eldara.business.usercenter.setting.presentation.view.activity.ShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.baidu.yuedupro.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import uniform.ydcustom.base.entity.SharePSDataEntity;
import uniform.ydcustom.utils.BitmapPSUtil;

/** Recommending the app: the share image is composed from the server's parts and shared to WeChat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void aSharedRecommendationEarnsTheShareTask() throws Exception {
        // the remote configuration, downloaded at the start, switches the share reward on
        MainActivity main = AppUser.openMain(2);
        // Tapping the name row starts the sign-in page that signInOnTheOpenedPage completes.
        main.findViewById(R.id.user_center_tv_name).performClick();
        AppUser.signInOnTheOpenedPage("reader3");
        // Sharing waits until power passes 1800, so the signed-in user's reading time has arrived
        // before the recommend row is tapped.
        AppUser.waitFor("the login rewards", () -> BusinessTransfer.$().getUserCenter().getPower() > 1800);

        main.findViewById(R.id.user_center_tv_recommend).performClick();
        // The share page may start after the click returns, so the test polls with peek, which
        // leaves the intent in place for nextStarted to take.
        AppUser.waitFor("the share page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = AppUser.nextStarted();
        assertEquals(ShareActivity.class.getName(), page.getComponent().getClassName());
        // the composed image has the size of the server's base image
        File image = new File(ShareActivity.imageDir + page.getStringExtra("filename") + ".jpg");
        // The file named by the intent's "filename" extra already exists when the page is started,
        // so the image is written before the intent is sent.
        assertEquals(1280, ImageIO.read(image).getHeight());

        ShareActivity share = AppUser.open(page);
        assertEquals("分享得10分钟阅读时长", ((TextView) share.findViewById(R.id.tv_share_tips)).getText().toString());
        // The WeChat row starts WXEntryActivity; opening that intent delivers the answer back to
        // the share page.
        share.findViewById(R.id.ll_share_wechat).performClick();
        AppUser.waitFor("WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = AppUser.nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        AppUser.open(answer); // WeChat answers the share: sent

        // The share page finishes once the answer arrives.
        assertTrue(share.isFinishing());
        AppUser.waitFor("the share task's reward", () -> "获得10分钟阅读时长".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theTextOfTheShareImageIsDrawnInItsColour() {
        Bitmap base = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.WHITE);
        // The target is RGB_565 while the base is ARGB_8888, so the composer must convert as it
        // draws; both are 300×60.
        Bitmap image = Bitmap.createBitmap(300, 60, Bitmap.Config.RGB_565);
        SharePSDataEntity text = new SharePSDataEntity();
        // One part covers the whole image from "0,0" with red text at size 36.
        text.type = 3;
        text.content = "Read for 25 minutes";
        text.position = "0,0";
        text.width = 300;
        text.height = 60;
        text.color = "#ff0000";
        text.fontSize = 36;
        BitmapPSUtil.composeShareImage(RuntimeEnvironment.getApplication(), base, image, new ArrayList<>(List.of(text)));

        int red = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 60; y++) {
                int pixel = image.getPixel(x, y);
                // RGB_565 rounds the channels, so a threshold is used rather than an exact match.
                // White fails green < 80, so only text pixels count.
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80) red++;
            }
        }
        assertTrue(red > 0);
    }
}
