package service.config.impl;

import static org.junit.Assert.assertEquals;

import business.voice.controller.ListenSession;

import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;

import component.toolkit.utils.SPUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import service.interfaces.ServiceTransfer;

/**
 * The remote configuration: downloaded once the user has agreed, each file into the preferences the app reads; a
 * later start sends the MD5s it holds and gets only what changed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void theConfigurationIsDownloadedAtTheStartAndLaterOnlyWhatChanged() {
        AppUser.openMain(0);
        SPUtils common = SPUtils.getInstance("eldara_common_config"), ads = SPUtils.getInstance("eldara_ad_config");
        AppUser.waitFor("the configuration", () -> common.getInt("user_center_share_switch") == 1);
        assertEquals("分享得10分钟阅读时长", common.getString("user_center_share_tip"));
        assertEquals("[]", ads.getString("ad_configs"));
        assertEquals(0, SPUtils.getInstance("eldara_upgrade_normal").getInt("in_activity"));
        assertEquals(6, downloaded().size()); // the five files asked for and the .index

        // since then the server booked the mini player's ad place: a later start gets only that file again
        run.server().bookAd(96, ListenSession.ALICE);
        AppUser.laterStart();
        AppUser.waitFor("the booked ad place", () -> ads.getString("ad_configs").contains("\"ad_position\":1"));
        assertEquals(Arrays.asList("eldara_ad_config", ".index"), downloaded().subList(6, downloaded().size()));
    }

    /** The names of the files the downloads delivered so far. */
    private static List<String> downloaded() {
        return ServiceTransfer.$().getXpageConfig().getUpdateFile().stream().map(f -> new File(f).getName())
                .collect(Collectors.toList());
    }
}
