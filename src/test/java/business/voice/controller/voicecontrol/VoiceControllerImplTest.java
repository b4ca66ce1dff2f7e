/*
 * Records as text what the voice controller tells a page listener while a book is spoken: ranges
 * to highlight, each word reached, and automatic page turns. The tests then check the order of
 * these entries. The listener is added before each test and removed after it, so it receives
 * nothing from later sessions. Tests play through the ListenSession rule and poll the recorded
 * list.
 */
package business.voice.controller.voicecontrol;

import static business.voice.controller.ListenSession.ALICE;
import static business.voice.controller.ListenSession.LUNYU;
import static business.voice.controller.ListenSession.pass;
import static business.voice.controller.ListenSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import business.interfaces.IVoiceController;
import business.voice.controller.ListenSession;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the reader is told while a book is listened to, so that it can follow the voice on its pages. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControllerImplTest {

    @Rule
    public final ListenSession session = new ListenSession();

    /**
     * A copy-on-write list lets the test thread search it while callbacks keep appending, without
     * locking.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private final IVoiceController.OnReadPageListener reader = new IVoiceController.OnReadPageListener() {
        @Override
        public void onLight(String bookId, int file, int paragraph, int word, int endFile, int endParagraph, int endWord) {
            // Recorded as "light file-paragraph-word..endFile-endParagraph-endWord"; the
            // assertions match these exact strings.
            told.add("light " + file + "-" + paragraph + "-" + word + ".." + endFile + "-" + endParagraph + "-" + endWord);
        }

        @Override
        public void onReadWordPosition(String bookId, int lineStart, int file, int paragraph, int position, String word,
                                       int index, int length) {
            told.add("word " + file + "-" + paragraph + "-" + position + " " + word);
        }

        @Override
        public void onAutoPage(String bookId, int file, int paragraph, int word, int length) {
            // Recorded as "page position +length". For example, "page 1-1-0 +31" is the title
            // line, whose words run from 0 to 30, which makes 31.
            told.add("page " + file + "-" + paragraph + "-" + word + " +" + length);
        }
    };

    @Before
    public void setUp() throws Exception {
        session.voice().addOnReadPageListener(reader);
    }

    @After
    public void tearDown() {
        session.voice().removeOnReadPageListener(reader);
    }

    @Test
    public void theReaderFollowsEachLineAndWordSpoken() throws Exception {
        session.listen(ALICE);
        // the chapter title is the first line (file 1, paragraph 1), then the first sentence
        waitFor(() -> told.contains("page 1-1-0 +31"), 20);
        // The title's highlight 1-1-0..1-1-30 must come before its word at position 1 is spoken,
        // and its last word at 30 must come before the page turn.
        assertTrue(told.toString(), told.indexOf("light 1-1-0..1-1-30") < told.indexOf("word 1-1-1 h"));
        assertTrue(told.toString(), told.indexOf("word 1-1-30 e") < told.indexOf("page 1-1-0 +31"));
        // The next paragraph follows the title: first its highlight, then its word at position 1.
        waitFor(() -> told.stream().anyMatch(t -> t.startsWith("light 1-2-0..")), 5);
        waitFor(() -> told.contains("word 1-2-1 l"), 5);
    }

    @Test
    public void nextAtTheLastChapterSaysSoAndTheBookStaysStopped() throws Exception {
        session.open(ARouter.getInstance().build("/mediaplayer/page").withString("docId", LUNYU).withString("position", "3-1"));
        waitFor(() -> session.voice().isPlaying() && "3-1".equals(session.voice().getPlayChapterPosition()), 10);
        // Position 3-1 is taken to be LUNYU's last chapter, so "next" there must leave the state
        // at STOP and speak the last-chapter notice.
        session.voice().playNextChapter();
        pass(5);
        assertEquals(IVoiceController.State.STOP, session.voice().getState());
        assertEquals("已经是最后一章了", ListenSession.spoken());
    }
}
