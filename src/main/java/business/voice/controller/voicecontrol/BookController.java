/*
 * Singleton that holds the book being read aloud and turns chapter requests into energy checks,
 * listener callbacks, published events and background chapter loads. setBookId must come before
 * setBook, which keeps only a book whose id matches, and loadBook restores a reading position once
 * a book is set. The chapter-switching methods reset the old chapter's paragraph and line indices,
 * make another chapter current and call playCurrentChapter. That method loads ADD or REDUCE
 * chapters on a background thread and otherwise publishes event 47. Many queries return false,
 * null or 0 without a book, but getReadTime, getPlayContent, getEnergyState and next/previous
 * switching need one.
 */
package business.voice.controller.voicecontrol;

import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;
import business.interfaces.IVoiceController.EnergyState;
import business.interfaces.IVoiceController.OnVoiceListener;
import business.interfaces.IVoiceController.State;
import business.voice.controller.voicecontrol.model.Book;
import business.voice.controller.voicecontrol.model.Chapter;
import business.voice.controller.voicecontrol.model.Line;
import business.voice.controller.voicecontrol.model.Paragraph;
import business.voice.controller.voicecontrol.util.BookUtil;
import business.voice.controller.voicecontrol.util.LocateUtil;

import component.event.Event;
import component.event.EventDispatcher;
import component.thread.FunctionalThread;

import java.util.List;

public class BookController
{

    /**
     * Volatile, as the double-checked locking in getInstance requires, so another thread cannot
     * see a partly constructed instance.
     */
    private volatile static BookController instance;

    private BookController()
    {
    }

    /**
     * 单例
     */
    public static BookController getInstance()
    {
        if (instance == null)
        {
            synchronized (BookController.class)
            {
                if (instance == null)
                {
                    instance = new BookController();
                }

            }
        }
        return instance;
    }

    private Book book;
    /**
     * Chapter marker: playChapterByName stores the requested name here, while the next and
     * previous methods store the chapter href.
     */
    private String bookSource;

    private String bookId;

    /**
     * 加载书籍，并恢复阅读位置
     */
    public void loadBook(String bookId, String position)
    {
        // fetchBook receives the parameter id, not the bookId field; the book field is checked
        // right after, and while it is null no position is restored.
        BookUtil.fetchBook(bookId);
        if (book == null)
        {
            return;
        }
        BookUtil.restoreReadPosition(book, position);
    }

    /**
     * 按章节名播放
     */
    public void playChapterByName(OnVoiceListener onVoiceListener, String name)
    {
        // Without a book, the name is only remembered as the source and nothing plays.
        if (book == null)
        {
            setBookSource(name);
            return;
        }

        Chapter chapter = book.getCurrentChapter();
        if (chapter == null)
        {
            return;
        }

        if (!TextUtils.isEmpty(name))
        {
            // The name is split on "-" and the pieces are passed with the full index range 0 to
            // size-1 to BookUtil.findChapterByPosition.
            String[] names = name.split("-");
            List<Chapter> chapters = book.getChapters();
            Chapter targetChapter = BookUtil.findChapterByPosition(names, 0, chapters.size() - 1, chapters);
            if (targetChapter == null)
            {
                return;
            }
            // 与当前播放章节相同，不用重新播放
            if (chapter.getName().equals(targetChapter.getName()))
            {
                // Same chapter: no switch happens, and control falls through to
                // notifyChapterState, which reports the current status instead of restarting
                // playback.
                chapter = targetChapter;
            }else
            {
                EventDispatcher.getInstance().publish(new Event(49, null));

                // 刷新chapter当前状态
                chapter.setCurrentParagraphIndex(-1);
                // The chapter being left gets its paragraph index set to -1, and the paragraph it
                // then reports gets its line index set to -1, before another chapter becomes
                // current.
                Paragraph para = chapter.getCurrentParagraph();
                if (para != null)
                {
                    para.setCurrentLineIndex(-1);
                }

                // 替换当前章节,外部重新播放章节
                book.setCurrentChapter(targetChapter);
                setBookSource(name);// 设置章节标识数据
                // The controller state becomes LOAD_CHAPTER before playCurrentChapter schedules
                // the load, and the return keeps notifyChapterState from also running.
                BusinessTransfer.$().getVoiceController().updateState(IVoiceController.State.LOAD_CHAPTER);

                playCurrentChapter(onVoiceListener);
                return;
            }
        }
        // Reached with an empty name or with the same chapter, so the listener only receives the
        // current status.
        notifyChapterState(chapter, onVoiceListener);
    }

    /**
     * 通知章节状态
     */
    private void notifyChapterState(Chapter chapter, OnVoiceListener onVoiceListener)
    {
        // The listener always gets playChapter first; only ADD and REDUCE count as playable,
        // matching isEnergyAvailable.
        EnergyState state = book.getEnergyState(chapter);
        onVoiceListener.playChapter(book.getBookName(), chapter.getName(), state);

        if (state == EnergyState.ADD || state == EnergyState.REDUCE)
        {
            State controllerState = BusinessTransfer.$().getVoiceController().getState();
            if (controllerState == State.PLAYING)
            {// 正在播放
                onVoiceListener.onPlay(state, getWholeTime());
            } else if (controllerState == State.PAUSE)
            {
                onVoiceListener.onPause();
            } else if (controllerState == State.STOP)
            {
                // A stopped or ended controller is toggled with playOrPause, while PLAYING and
                // PAUSE are only echoed to the listener.
                BusinessTransfer.$().getVoiceController().playOrPause();
            } else if (controllerState == State.END)
            {
                BusinessTransfer.$().getVoiceController().playOrPause();
            } else
            {
                onVoiceListener.onStop();
            }

            // Progress is reported only when the book has a current play line.
            Line line = getPlayLine();
            if (line != null)
            {
                onVoiceListener.onProgress(getReadTime(), getWholeTime());
            }

        } else if (state == EnergyState.NEED_BUY)
        {
            // NEED_BUY, NOT_ENOUGH and LOCK each publish event 47 with a user message; any other
            // state publishes nothing.
            EventDispatcher.getInstance().publish(new Event(47, "未购买"));
        } else if (state == EnergyState.NOT_ENOUGH)
        {
            EventDispatcher.getInstance().publish(new Event(47, "您的时长不足啦，去赚时长吧~"));
        } else if (state == EnergyState.LOCK)
        {
            EventDispatcher.getInstance().publish(new Event(47, "未完待续，请用时长解锁后继续免费读"));
        }
    }

    /**
     * 播放当前章节
     */
    public void playCurrentChapter(OnVoiceListener onVoiceListener)
    {
        // 书籍不为空时
        if (book != null)
        {
            // Final so the background Runnable can capture it; it is not null-checked, so the book
            // must already have a current chapter.
            final Chapter chapter = book.getCurrentChapter();
            EnergyState state = book.getEnergyState(chapter);
            onVoiceListener.playChapter(book.getBookName(), chapter.getName(), state);
            if (state == EnergyState.ADD || state == EnergyState.REDUCE)
            {// 播放章节
                // BookUtil.loadChapter runs on a background thread through FunctionalThread, so
                // this method returns before the chapter is loaded.
                FunctionalThread.getInstance().plan(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        BookUtil.loadChapter(book.getBookId(), book.getBookVersion(), book.geteHeader(), chapter);
                    }
                }).onBackground().execute();
            } else if (state == EnergyState.NEED_BUY)
            {
                EventDispatcher.getInstance().publish(new Event(47, "未购买,请等待购买功能"));
            } else if (state == EnergyState.NOT_ENOUGH)
            {
                EventDispatcher.getInstance().publish(new Event(47, "您的时长不足啦，去赚时长吧~"));
            } else
            {
                // This branch covers LOCK and every other non-playable state, including null, and
                // all of them show the locked message.
                EventDispatcher.getInstance().publish(new Event(47, "未完待续，请用时长解锁后继续免费读"));
            }
        }
    }

    /**
     * 播放下一个章节
     */
    public void playNextChapter(OnVoiceListener onVoiceListener)
    {
        // Requires a book and a next chapter: on the last chapter, get(index + 1) throws
        // IndexOutOfBoundsException, so callers check hasNextChapter or canPlayNext first.
        List<Chapter> chapters = book.getChapters();
        Chapter currentChapter = book.getCurrentChapter();

        // 刷新当前章节状态
        currentChapter.setCurrentParagraphIndex(-1);
        Paragraph para = currentChapter.getCurrentParagraph();
        if (para != null)
        {
            para.setCurrentLineIndex(-1);
        }

        // 替换当前章节
        int index = chapters.indexOf(currentChapter);
        // Example: a current chapter at index 3 makes index 4 current; if the current chapter is
        // not in the list, indexOf gives -1 and chapter 0 becomes current.
        Chapter nextChapter = chapters.get(index + 1);
        book.setCurrentChapter(nextChapter);

        // 播放
        BookController.getInstance().setBookSource(nextChapter.getHref());
        playCurrentChapter(onVoiceListener);
    }

    public void playPreChapter(OnVoiceListener onVoiceListener)
    {
        List<Chapter> chapters = book.getChapters();
        Chapter currentChapter = book.getCurrentChapter();

        // 刷新当前章节状态
        currentChapter.setCurrentParagraphIndex(-1);
        Paragraph para = currentChapter.getCurrentParagraph();
        if (para != null)
        {
            para.setCurrentLineIndex(-1);
        }

        // 替换当前章节
        int index = chapters.indexOf(currentChapter);
        // On the first chapter, index - 1 is -1 and get throws, so hasPreChapter or
        // canPlayPrevious must be true first.
        Chapter preChapter = chapters.get(index - 1);
        book.setCurrentChapter(preChapter);

        // 播放
        BookController.getInstance().setBookSource(preChapter.getHref());
        playCurrentChapter(onVoiceListener);
    }

    /**
     * 重定位
     */
    public void resetLocate()
    {
        LocateUtil.relocate();
    }

    public String getPlayContent()
    {
        return book.getPlayContent();
    }

    /**
     * 是否有下一章节
     */
    public boolean hasNextChapter()
    {
        return book == null ? false : book.hasNextChapter();
    }

    /**
     * 是否有上一章节
     */
    public boolean hasPreChapter()
    {
        return book == null ? false : book.hasPreChapter();
    }

    /**
     * 添加已读长度
     */
    public void addReadLength(int readedLen)
    {
        Chapter chapter = getCurrentChapter();
        if (chapter != null)
        {
            // Read length accumulates per chapter; without a current chapter the call is ignored.
            chapter.setReadLength(chapter.getReadLength() + readedLen);
        }
    }

    public int getReadTime()
    {
        // Unlike getWholeTime, this does not null-check the chapter, and both need a non-null
        // book.
        Chapter chapter = book.getCurrentChapter();
        return chapter.getReadTime();
    }

    public int getWholeTime()
    {
        Chapter chapter = book.getCurrentChapter();
        return chapter == null ? 0 : chapter.getWholeTime();
    }

    /**
     * 能量状态
     */
    public EnergyState getEnergyState()
    {
        Chapter chapter = book.getCurrentChapter();
        if (chapter != null)
        {
            return book.getEnergyState(chapter);
        }

        // Null when the book has no current chapter.
        return null;
    }

    public void setLocatePosition(float progress)
    {
        LocateUtil.seekToProgress(progress);
    }

    public Book getBook()
    {
        return book;
    }

    public boolean hasPaid()
    {
        return book == null ? false : book.hasPaid();
    }

    public void clear()
    {
        // This resets the id that setBook checks against, so call setBookId again before setBook.
        bookId = "";
        book = null;
        bookSource = "";
    }

    public Chapter getCurrentChapter()
    {
        return book == null ? null : book.getCurrentChapter();
    }

    public void setBook(Book book)
    {
        // A book whose id differs from bookId, or any book while bookId is null, is ignored
        // without notice.
        if (book.getBookId().equals(bookId))
        {
            this.book = book;
        }
    }

    public void setBookSource(String source)
    {
        bookSource = source;
    }

    public String getBookSource()
    {
        return bookSource;
    }

    public void setBookId(String id)
    {
        bookId = id;
    }

    public String getBookId()
    {
        return bookId;
    }

    /**
     * 从新刷新
     */
    public void refresh()
    {
        if (book != null)
        {
            book.refresh();
        }
    }

    public Line getPlayLine()
    {
        return book == null ? null : book.getPlayLine();
    }

    public String getChapterHref()
    {
        if (book != null)
        {
            if (book.getCurrentChapter() != null)
                return book.getCurrentChapter().getHref();
        }
        return null;
    }

    public String getCoverUrl()
    {
        return book == null ? null : book.getCoverUrl();
    }

    public String getBigCoverUrl()
    {
        return book == null ? null : book.getBigCoverUrl();
    }

    /**
     * 当前章节是否可以播放
     */
    public boolean canPlayCurrent()
    {
        // Playable means energy state ADD or REDUCE, the same test playCurrentChapter uses before
        // loading.
        return book == null ? false : isEnergyAvailable(book.getCurrentChapter());
    }

    /**
     * 前一章节是否可以播放
     */
    public boolean canPlayPrevious()
    {
        // The explicit book check guarantees a non-null book before getPreChapter is called.
        if (book == null || !hasPreChapter())
        {
            return false;
        }

        return isEnergyAvailable(book.getPreChapter());
    }

    /**
     * 下一章节是否可以播放
     */
    public boolean canPlayNext()
    {
        if (book == null || !hasNextChapter())
        {
            return false;
        }

        return isEnergyAvailable(book.getNextChapter());
    }

    /**
     * 检测该章节是否可以播放
     */
    private boolean isEnergyAvailable(Chapter chapter)
    {
        boolean available = false;

        // A null chapter counts as not playable.
        if (chapter != null)
        {
            IVoiceController.EnergyState energyState = book.getEnergyState(chapter);
            available = energyState == IVoiceController.EnergyState.ADD
                    || energyState == IVoiceController.EnergyState.REDUCE;
        }

        return available;
    }

    public void onChapterDownloaded(Object data)
    {
        // Download callbacks go straight to BookUtil with the raw data object.
        BookUtil.onChapterDownloaded(data);
    }

    public void onChapterDownloadFailed(Object data)
    {
        BookUtil.onChapterDownloadFailed(data);
    }

}
