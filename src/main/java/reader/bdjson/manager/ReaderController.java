/*
 * Coordinates the book reader screen with the rest of the app through a single shared controller
 * instance that registers itself as the reader activity's listeners and event-bus subscriber.
 * openBook wires everything up and hands the book to the activity; the activity then calls back
 * here for page JSON (getPageContent, isChapterLoaded), for missing chapter files (onDialogAction,
 * which downloads them and answers through events 10 and 15), for pay and recommendation overlays,
 * and for progress saving. A private HandlerThread serialises reading-experience reports and runs
 * a one-minute idle timer restarted on each layout change. onBookFinish undoes the setup: it saves
 * and uploads the position, clears the activity reference, releases the content model and
 * unsubscribes the same ten event types.
 */
package reader.bdjson.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import business.interfaces.BusinessTransfer;

import com.baidu.bdreader.appkeyconstant.Constantkey;
import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.charge.model.DictFileInfoModel;
import com.baidu.bdreader.jni.LayoutEngineInterface;
import com.baidu.bdreader.manager.BDReaderEnergyToastManager;
import com.baidu.bdreader.model.BookPublishType;
import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.parser.CoverImageParser;
import com.baidu.bdreader.parser.CoverParser;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderCommonViewInterface;
import com.baidu.bdreader.ui.listener.IReaderEventListener;
import com.baidu.bdreader.ui.listener.IReaderFontEventListener;
import com.baidu.bdreader.ui.listener.IReaderGoToBuyPageListener;
import com.baidu.bdreader.ui.listener.IReaderGoToEnginePageListener;
import com.baidu.bdreader.ui.listener.IReaderGoToRecommandPageListener;
import com.baidu.bdreader.ui.listener.IReaderHistroyEventListener;
import com.baidu.bdreader.ui.listener.IReaderMenuEventListener;
import com.baidu.bdreader.ui.listener.IResourceListener;
import com.baidu.bdreader.ui.listener.IShareEventListener;
import com.baidu.bdreader.utils.FileUtil;
import com.baidu.bdreader.utils.FontUtil;
import com.baidu.bdreader.utils.ReadDurationUtil;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.passport.PassportManager;
import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;
import component.toolkit.utils.App;
import component.toolkit.utils.CommonFunctionUtils;
import component.toolkit.utils.DeviceUtils;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.HoleScreenPhoneUtil;
import component.toolkit.utils.LogUtils;
import component.toolkit.utils.NetworkUtils;
import component.toolkit.utils.SPUtils;
import component.toolkit.utils.StringUtils;
import component.toolkit.utils.encrypt.MD5;

import font.manager.BDFontListManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import reader.bdjson.entity.BdjsonDownloadRequestEntity;
import reader.bdjson.model.BDJsonContentPreLoadModel;
import reader.bdjson.model.BdjsonContentModel;
import reader.bookmark.BookmarkManager;
import reader.catalog.CatalogEntity;
import reader.catalog.CatalogModel;
import reader.codebutton.CodePreviewActivity;
import reader.codebutton.CodePreviewManager;
import reader.helper.BookEntityHelper;
import reader.helper.OpenBookHelper;
import reader.helper.openbookstrategy.OpenBdJsonOnlineStrategy;
import reader.paylayout.ui.BookPayLayout;
import reader.paylayout.ui.ChapterPayLayout;
import reader.paylayout.ui.EnergyConfirmLayout;
import reader.realtimeexperience.exp.RealTimeExperienceManager;
import reader.recbook.LastPageRecBookView;
import reader.txt.model.typesetting.BdImageBlock;
import reader.ui.menu.BDReaderMenu;
import reader.ui.menu.listener.IYueduListener;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;
import service.share.ShareUtil;
import service.share.model.ShareMessage;

import uniform.custom.activitystack.ScreenManager;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.configuration.ConfigureCenter;
import uniform.ydcustom.utils.manager.FontManager;
import uniform.ydcustom.widget.YueduToast;
import uniform.ydcustom.widget.baseview.YueduMsgDialog;

import eldara.business.reader.R;

public class ReaderController implements BDReaderActivity.OnReadContentListener, IReaderEventListener, IReaderFontEventListener, IReaderGoToBuyPageListener, IReaderGoToEnginePageListener, IReaderGoToRecommandPageListener, IReaderHistroyEventListener, IShareEventListener, EventHandler, IYueduListener {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null here; all reader
	 * sessions share this one object and its state.
	 */
	private static ReaderController instance = new ReaderController();
	public boolean isActive = false;
	/**
	 * Held weakly so the long-lived singleton does not keep a closed reader activity alive; every
	 * use goes through getActivity, which may return null.
	 */
	private WeakReference<BDReaderActivity> activityRef;
	private BookEntity bookEntity;
	private BdjsonContentModel contentModel;
	private boolean isOpened;

	public boolean enabled = true;

	/**
	 * Set to the title from onTitleChanged; onBookFinish only calls contentModel.placeholder()
	 * when a title was received.
	 */
	private String menuText = null;
	private ChapterPayLayout chapterPayLayout;
	private BookmarkManager bookmarkManager;

	private WKBookmark lastBookmark;
	public static double LAYOUT_SCALE = 0.95;

	private ReadAdController adController;

	/**
	 * Background thread and its handler carry two message kinds: what 1 reports reading experience
	 * (arg1 1 or 0 becomes the flag) and what 2 fires the one-minute timer.
	 */
	private HandlerThread handlerThread;
	private Handler handler;

	/**
	 * Set to LEFT by onLayoutChanged and to RIGHT by onLayoutRefreshed.
	 */
	private Direction direction;

	/**
	 * Recreates the thread and handler when none exist or the old thread has quit, so calling
	 * releaseHandler and then getInstance yields a fresh working handler rather than one bound to
	 * a dead looper.
	 */
	public void ensureHandlerThread() {
		if (handlerThread == null || !handlerThread.isAlive()) {
			handlerThread = new HandlerThread("ReaderController");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper()) {
				@Override
				public void handleMessage(final Message msg) {
					switch (msg.what) {
						// Runs on the handler thread, so the report never blocks the UI; the
						// document id travels in the message bundle under doc_id.
						case 1:
							// 进行上报
							reportExperience(msg.arg1 == 1, msg.getData().getString("doc_id"));
							break;
						// Posted with a one-minute delay; when it fires, in night mode it resets
						// the energy toast state to 0 and closes the settings menu, hopping to the
						// main thread because views are touched.
						case 2:
							FunctionalThread.getInstance().plan(new Runnable() {
								@Override
								public void run() {
									BDReaderActivity activity = getActivity();
									if (activity != null && activity.getMenu() != null && activity.getMenu().isNight()) {
										BDReaderEnergyToastManager.getInstance().setState(0);
										activity.getMenu().hideSettingMenu();
									}
								}
							}).onMainThread().execute();
							break;
					}
				}
			};
		}
	}

	/**
	 * Each call also makes sure the handler thread is alive, so callers may use the handler right
	 * after releaseHandler.
	 */
	public static ReaderController getInstance() {
		if (instance != null) {
			instance.ensureHandlerThread();
		}
		return instance;
	}

	/**
	 * Returns the text after the last slash: "/a/b/c.json" gives "c.json"; a path with no slash,
	 * ending in a slash, or empty gives null.
	 */
	public static String getFileName(String path) {
		String name = null;
		if (!TextUtils.isEmpty(path)) {
			int index = path.lastIndexOf("/");
			int end = path.length();
			if (index != -1 && end > index + 1) {
				name = path.substring(index + 1, end);
			}
		}
		return name;
	}

	public BDReaderActivity getActivity() {
		return activityRef == null ? null : activityRef.get();
	}

	/**
	 * Only wraps a new reference when the activity differs, so the many callbacks that pass the
	 * activity in do not allocate repeatedly.
	 */
	private void setActivity(BDReaderActivity activity) {
		if (this.activityRef == null || this.activityRef.get() != activity)
			this.activityRef = new WeakReference<>(activity);
	}

	/**
	 * Private so the eager static field is the only instance.
	 */
	private ReaderController() {
		LogUtils.e("ReaderController", "ReaderController");
		adController = ReadAdController.getInstance();
		ensureHandlerThread();
	}

	/**
	 * Keyed by the reader's uuid, each SparseArray maps a file index to the text delivered by
	 * event 10 for it.
	 */
	private Map<String, SparseArray<String>> pageTexts = new ConcurrentHashMap<>();

	/**
	 * Per uuid, the file indexes requested in onDialogAction that have not yet been answered;
	 * event 10 only forwards text to the activity for indexes still listed here.
	 */
	private Map<String, List<Integer>> pendingIndexes = new ConcurrentHashMap<>();
	private int lastFileIndex = -1;
	private boolean catalogDirty = false;

	public BdjsonContentModel getContentModel() {
		return contentModel;
	}

	public void setContentModel(BdjsonContentModel contentModel) {
		this.contentModel = contentModel;
	}

	public BookEntity getBookEntity() {
		return bookEntity;
	}

	/**
	 * Returns null when the reader activity is gone or finishing, an empty string when no book is
	 * set, and the book id otherwise.
	 */
	public String getBookId() {
		BDReaderActivity activity = getActivity();
		if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
			return null;
		} else {
			ReaderController controller = ReaderController.getInstance();
			BookEntity bookEntity = controller.getBookEntity();
			return bookEntity == null ? "" : bookEntity.pmBookId;
		}
	}

	/**
	 * Requires bookEntity to be set and its catalog model to be a CatalogModel; otherwise the cast
	 * or dereference throws.
	 */
	public ArrayList<CatalogEntity> getCatalogList() {
		return ((CatalogModel) bookEntity.pmCatalogModel).mCatalogLists;
	}

	public void applyDictFiles(ArrayList<DictFileInfoModel> dictFileInfos) {
		BDReaderActivity.setDictFileInfos(dictFileInfos);
	}

	/**
	 * Does nothing for a null wkBook; otherwise the work is split into two planned steps, the
	 * first marked for the main thread and the second for an IO thread.
	 */
	public void openBook(final Context context, final WKBook wkBook, final BookEntity bookEntity, final Bundle bundle) {

		if (wkBook == null) {
			LogUtils.d("ReaderController", "openBook, wkBook is null, return");
			return;
		}

		// Any reader activity already open is finished first, so only one reader screen exists for
		// the new book.
		FunctionalThread.getInstance().plan(new Runnable() {
			@Override
			public void run() {
				// 关闭阅读页面
				ScreenManager.getInstance().finishActivity(BDReaderActivity.class);
			}
		}).onMainThread().plan(new Runnable() {
			@Override
			public void run() {
				// Every static listener slot on BDReaderActivity points back at this controller,
				// which is why the reader's callbacks all arrive in this class.
				OpenBookHelper.readerOwnerClassName = ReaderController.class.getName();
				BDReaderActivity.setReadContentListener(ReaderController.this);
				FontUtil.reset();
				FontUtil.setFontEventListener(ReaderController.this);
				BDReaderActivity.setReaderEventListener(ReaderController.this);
				BDReaderActivity.setHistoryEventListener(ReaderController.this);
				BDReaderActivity.setFontEventListener(ReaderController.this);
				BDReaderActivity.setShareEventListener(ReaderController.this);
				BDReaderActivity.setGoToBuyPageListener(ReaderController.this);
				BDReaderActivity.setGoToRecommandPageListener(ReaderController.this);
				BDReaderActivity.setGoToEnginePageListener(ReaderController.this);

				// Notch padding is taken by device brand and only applied when the brand check
				// reports a notch.
				BDReaderActivity.setHoleScreenEnabled(HoleScreenPhoneUtil.hasNotchByBrand(context, DeviceUtils.getBrand()));
				if (BDReaderActivity.holeScreenEnabled) {
					int[] paddings = HoleScreenPhoneUtil.getNotchSizeByBrand(context, DeviceUtils.getBrand());
					BDReaderActivity.setHoleScreenPaddings(paddings);
				}

				// Until the guide flag is stored as true, the activity gets a view interface
				// backed by the same preferences file; each showMessage stores the flag and then
				// asks for the energy confirmation.
				boolean guideShow = SPUtils.getInstance("pro_sp_1").getBoolean(Constantkey.guideShowKey, false);
				if (!guideShow) {
					BDReaderActivity.setCommonViewInterface(new BDReaderCommonViewInterface() {
						@Override
						public boolean hasMessage(String key) {
							boolean result = SPUtils.getInstance("pro_sp_1").getBoolean(key, false);
							return result;
						}

						@Override
						public void showMessage(String key, boolean hasMessage) {
							SPUtils.getInstance("pro_sp_1").putBoolean(key, hasMessage);
							requestEnergyConfirm(null, false);
						}
					});
				}

				// The same ten event types are unsubscribed in onBookFinish; add or remove a type
				// in both places.
				EventDispatcher.getInstance().subscribe(200, ReaderController.this);
				EventDispatcher.getInstance().subscribe(1, ReaderController.this);
				EventDispatcher.getInstance().subscribe(34, ReaderController.this);
				EventDispatcher.getInstance().subscribe(37, ReaderController.this);
				EventDispatcher.getInstance().subscribe(10, ReaderController.this);
				EventDispatcher.getInstance().subscribe(12, ReaderController.this);
				EventDispatcher.getInstance().subscribe(15, ReaderController.this);
				EventDispatcher.getInstance().subscribe(116, ReaderController.this);
				EventDispatcher.getInstance().subscribe(54, ReaderController.this);
				EventDispatcher.getInstance().subscribe(51, ReaderController.this);

				// The content model is created lazily here and in getBdjsonContent and
				// isChapterLoaded, because onBookFinish sets it back to null.
				if (contentModel == null) {
					contentModel = new BdjsonContentModel();
				}
				BDReaderActivity.setResourceListener(resourceListener);
				BDReaderActivity.setMenuEventListener(menuListener);
				// The book entity is stored before openBook so the callbacks it triggers already
				// see the new book; exceptions from opening are only printed.
				ReaderController.this.bookEntity = bookEntity;
				try {
					BDReaderActivity.openBook(context, wkBook, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).onIO().execute();
	}

	/**
	 * Dispatches the subscribed event types; handlers that touch views hop to the main thread
	 * because events may arrive on any thread.
	 */
	@Override
	public void onEvent(Event event) {
		switch (event.getType()) {
			// Both types only hide the menu header, on the main thread.
			case 1:
			case 200:
				FunctionalThread.getInstance().plan(new Runnable() {
					@Override
					public void run() {
						BDReaderActivity activity = getActivity();
						if (activity != null && activity.getMenu() != null) {
							activity.getMenu().hideHeader();
						}
					}
				}).onMainThread().execute();
				break;
			// Deletes the downloaded font directory and tells FontUtil to reload fonts.
			case 34:
				FileUtils.deleteRecursively(ConfigureCenter.ldfDirPath);
				FontUtil.notifyFontDownload();
				break;
			// The error toast is shown only while BDFontListManager.sEnabled is false.
			case 37:
				if (!BDFontListManager.sEnabled) {
					BDReaderActivity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								YdProToastUtils.showToast(App.getInstance().app.getString(R.string.font_download_error));
							}
						});
					}
				}
				break;
			// Payload is {uuid, text, fileIndex, bookId, extra}, as published by onDialogAction;
			// arrays with fewer than five items are ignored.
			case 10:
				if (event.getData() != null && pageTexts != null) {
					Object[] values = ((Object[]) event.getData());
					if (values != null && values.length > 4) {
						String uuid = (String) values[0];
						String text = (String) values[1];
						int fileIndex = (int) values[2];
						String bookId = (String) values[3];
						int extra = (int) values[4];
						// Text for another book is dropped, so a late download from a previous
						// book cannot enter the current one; it is cached per uuid and index
						// before the pending check.
						if (uuid != null && bookEntity != null && !TextUtils.isEmpty(bookEntity.pmBookId) && bookEntity.pmBookId.equals(bookId)) {
							SparseArray<String> cache = pageTexts.get(uuid);
							if (cache == null) {
								cache = new SparseArray<>();
								pageTexts.put(uuid, cache);
							}
							cache.put(fileIndex, text);
							BDReaderActivity activity = getActivity();
							// Only an index still pending for this uuid is handed to the activity,
							// so a duplicate event for the same index is cached but not delivered
							// twice.
							if (activity != null && pendingIndexes != null && pendingIndexes.get(uuid) != null && pendingIndexes.get(uuid).contains(fileIndex)) {
								try {
									// Cast to Integer so List.remove removes by value; with a bare
									// int it would remove by position.
									pendingIndexes.get(uuid).remove((Integer) fileIndex);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (activity != null) {
									activity.onFilePrepared(uuid, text, fileIndex, extra);

									//点击重试下载内容仍然是空的，展位为一张啥也没有的图片
									if (text == null) {
										// A null text means the retried download still produced no
										// content, so the content model shows a placeholder and a
										// not-found toast appears.
										if (contentModel != null) {
											contentModel.placeholder();
										}
										if (activity != null) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													YdProToastUtils.showToast(App.getInstance().app.getString(R.string.sdcard_doc_notfound));
												}
											});
										}
									}
								}
							}
						}
					}
				}
				break;
			// Failure payload has the same five-item layout as type 10; it reaches the activity
			// only when the book id matches the current book.
			case 15:
				if (event.getData() != null && pageTexts != null) {
					Object[] values = ((Object[]) event.getData());
					if (values != null && values.length > 4) {
						String uuid = (String) values[0];
						String text = (String) values[1];
						int fileIndex = (int) values[2];
						String bookId = (String) values[3];
						int extra = (int) values[4];
						if (uuid != null) {
							BDReaderActivity activity = getActivity();
							if (bookEntity != null && bookEntity.pmBookId.equals(bookId) && activity != null) {
								activity.onFilePreparedFail(uuid, text, fileIndex, extra);
							}
						}
					}
				}
				break;
			// Switches to whole-book reading, the same as toggleReadWhole(false).
			case 54:
				toggleReadWhole(false);
				break;
			// When the user's power is zero or less and the book is already in whole-read mode
			// under strategy 1, the layout manager is told the engine lock is ready.
			case 51:
				if (BusinessTransfer.$().getUserCenter().getPower() <= 0) {
					if (bookEntity != null && bookEntity.pmBookStrategyType == 1 && bookEntity.pmCanReadWhole == 1) {
						BDReaderActivity activity = getActivity();
						if (activity == null) {
							break;
						}
						if (activity.getLayoutManager() != null) {
							activity.getLayoutManager().setEngineLockReady();
						}
					}
				}
				break;
			// Data is a "file-paragraph" string: "7-3" jumps to file 7, paragraph 3, word 0 after
			// the bookmark is mapped for the current whole-read mode, then shows the energy
			// confirmation, whose success and failure both close the menu.
			case 116:
				try {
					String readBookmark = event.getData().toString();
					// A malformed string or a missing activity throws inside the try and is only
					// printed.
					int fileIndex = Integer.parseInt(readBookmark.split("-")[0]);
					int paragraphIndex = Integer.parseInt(readBookmark.split("-")[1]);
					WKBookmark bookmark = new WKBookmark(WKBook.mPreUri + bookEntity.pmBookId, fileIndex, paragraphIndex, 0);
					WKBookmark bookmarkReal = BookEntityHelper.revertBookmark(getActivity().book.canReadWhole, bookmark, false);
					getActivity().getLayoutManager().requestToBookmark(bookmarkReal);
					requestEnergyConfirm(new ICallback() {
						@Override
						public void onSuccess(int code, Object data) {
							getActivity().getMenu().hideMenu();
						}

						@Override
						public void onFail(int code, Object data) {
							getActivity().getMenu().hideMenu();
						}
					}, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
		}
	}

	@Override
	public Map<String, String> getFontMap() {
		return FontManager.getInstance().getFontPaths();
	}

	@Override
	public Typeface loadTypeface(String fontPath) {
		return FontManager.getInstance().getTypefaceByNames(fontPath);
	}

	/**
	 * Called by the reader when a file index has no content; a negative flag is a layout error and
	 * only shows a toast.
	 */
	@Override
	public void onDialogAction(final BDReaderActivity activity, final String uuid, final int flag, final String[] files, final int extra) {
		LogUtils.info("ReaderController", "onLackOfFile, fileIndex:" + flag);
		if (flag < 0) {
			showToast(App.getInstance().app.getString(R.string.reader_layout_error));
		} else {
			if (bookEntity != null && activity != null) {
				setActivity(activity);
				// Records the index as pending for this uuid; a repeated request is logged and not
				// added again, but the download is still started.
				if (pendingIndexes != null) {
					List<Integer> list = pendingIndexes.get(uuid);
					if (list == null) {
						list = Collections.synchronizedList(new ArrayList<Integer>());
						pendingIndexes.put(uuid, list);
					}
					if (!list.contains(flag)) {
						list.add(flag);
					} else {
						LogUtils.d("ReaderController", "onLackOfFile, contains fileIndex " + flag);
					}
					// Without a network the index is unregistered at once and the failure goes
					// straight to the activity, passing the uuid also as text.
					if (!NetworkUtils.isNetworkAvailable()) {
						list.remove((Integer) flag);
						if (activity != null) {
							activity.onFilePreparedFail(uuid, uuid, flag, extra);
						}
						showToast(App.getInstance().app.getString(R.string.network_error));
					} else {
						if (bookEntity != null) {
							String filePath = files[flag];
							// Strips directory and extension: "…/chapter/12.json" gives "12". A
							// path without a dot makes end -1, so nothing is requested and the
							// index stays pending.
							int start = filePath.lastIndexOf("/");
							int end = filePath.lastIndexOf(".");
							if (start + 1 <= end) {
								final String fileName = filePath.substring(start + 1, end);
								final List<Integer> pendingList = list;
								// The preload cache is keyed by "bookId_newestVersion"; on success
								// event 10 carries the data back to onEvent and the file is also
								// copied into the book directory.
								BDJsonContentPreLoadModel.getInstance().requestChapter(bookEntity.pmBookId + "_" + bookEntity.pmNewestVersion, fileName,
										new ICallback() {
											@Override
											public void onSuccess(int code, Object data) {
												EventDispatcher.getInstance()
														.publish(new Event(10, new Object[]{uuid, data, flag, bookEntity.pmBookId, extra}));
												cacheJsonFile(files, fileName, (String) data);
											}

											@Override
											public void onFail(int code, Object data) {
												// Code 2 falls back to a full encrypted download;
												// code 1 fails the index through event 15; other
												// codes leave the index pending.
												if (code == 2) {
													BdjsonDownloadRequestEntity downloadRequest = buildDownloadRequest(bookEntity, fileName, flag);
													try {
														if (contentModel != null) {
															// The success callback of this download only copies
															// the file; the pending entry is removed on its
															// failure or when event 10 delivers the index.
															contentModel.downloadBdjson(bookEntity, uuid, downloadRequest, true, extra, new ICallback() {
																@Override
																public void onSuccess(int code, Object data) {
																	cacheJsonFile(files, fileName, (String) data);
																}

																@Override
																public void onFail(int code, Object data) {
																	pendingList.remove((Integer) flag);
																	showToast(App.getInstance().app.getString(R.string.resource_error));
																}
															});
														}
													} catch (Exception e) {
														pendingList.remove((Integer) flag);
														showToast(App.getInstance().app.getString(R.string.reader_download_bdjson_error));
														LogUtils.e("ReaderController", e.getMessage());
													}
												} else if (code == 1) {
													// Unregister before publishing so a later retry for
													// the same index is accepted again.
													pendingList.remove((Integer) flag);
													EventDispatcher.getInstance().publish(new Event(15, new Object[]{uuid, data, flag, bookEntity.pmBookId, extra}));
													showToast(App.getInstance().app.getString(R.string.resource_error));
												}
											}
										});
							}
						}
					}
				}
			} else {
				LogUtils.d("ReaderController", "onLackOfFile, mBookEntity is null, return");
			}
		}
	}

	/**
	 * Copies the file at jsonPath into the directory of files[0] as fileName.json, unless a file
	 * with that name exists; an empty path or empty file list does nothing.
	 */
	private void cacheJsonFile(String[] files, String fileName, String jsonPath) {
		if (!TextUtils.isEmpty(jsonPath) && files != null && files.length > 0) {
			String file = files[0];
			if (file.startsWith("file:")) {
				file = file.substring(7);
			}
			// The first entry of the file list fixes the target directory, so all book files are
			// assumed to sit in one folder.
			File saveFile = new File(file).getParentFile();
			File jsonFile = new File(saveFile, fileName + ".json");
			if (!jsonFile.exists()) {
				File preloadFile = new File(jsonPath);
				FileUtils.copyFile(preloadFile, jsonFile);
			}
		}
	}

	/**
	 * Always lets the reader handle the back key; the call is also used to remember the activity.
	 */
	@Override
	public boolean canHandleBack(BDReaderActivity activity) {
		setActivity(activity);
		return true;
	}

	/**
	 * Maps resource URIs found in the book content to loadable paths and supplies the placeholder
	 * images shown while they load.
	 */
	private IResourceListener resourceListener = new IResourceListener() {
		@Override
		public String resolveResourcePathForSize(String uri, int fileIndex) {
			if (bookEntity != null && !TextUtils.isEmpty(uri)) {
				File bookPicFile = null;
				// A file already present under the local book path wins and is returned as a file
				// URI.
				if (!TextUtils.isEmpty(bookEntity.pmBookPath)) {
					bookPicFile = new File(bookEntity.pmBookPath + "/" + uri);
					if (bookPicFile.exists()) {
						return "file:/" + bookEntity.pmBookPath + "/" + uri;
					}
				}
				if (!uri.contains("storage") && !uri.startsWith("http://")) {
					Map<String, String> mapCommon = ServiceTransfer.$().getBaseApi().getCommonParamsMap();
					mapCommon.put("type", "1");
					mapCommon.put("doc_id", bookEntity.pmBookId);
					mapCommon.put("pn", fileIndex + "");
					mapCommon.put("rn", "1");
					mapCommon.put("src", uri);

					// The signature is an MD5 of "bookId_fileIndex_1_" followed by a fixed key
					// suffix, the same form buildSign produces with fileIndex as pn.
					String sign = MD5.encode(StringUtils.toSafeString(bookEntity.pmBookId) + "_" + fileIndex + "_1_SIGN_KEY_PLACEHOLDER");
					mapCommon.put("sign", sign);

					// Query string is built from the common parameter map plus the values set
					// above, with bos=1 appended last.
					uri = "https://api.reader.example/nabook/chapterviewpro?" + buildQueryString(mapCommon) + "&bos=1";
					// When a local book path exists, the image is also saved there so the next
					// lookup takes the local branch.
					if (bookPicFile != null && contentModel != null) {
						contentModel.saveImage(uri, bookPicFile, false);
					}
				}
			}
			return uri;
		}

		@Override
		public String resolveResourcePath(String uri) {
			return uri;
		}

		// All four image hooks show the same centred loading drawable regardless of day or night
		// mode.
		@Override
		public void applyDayImage(ImageView view) {
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			view.setImageResource(R.drawable.pic_loading);
		}

		@Override
		public void loadImage(ImageView view) {
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			view.setImageResource(R.drawable.pic_loading);
		}

		@Override
		public void releaseImage(ImageView view) {
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			view.setImageResource(R.drawable.pic_loading);
		}

		@Override
		public void applyNightImage(ImageView view) {
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			view.setImageResource(R.drawable.pic_loading);
		}

		// Wraps the result in a 600 by 450 highlighted image block with scale -1 before passing it
		// on.
		@Override
		public void onResourceResult(int fileIndex, String text) {
			BdImageBlock block = new BdImageBlock(null, 0.0F, 0.0F, 600.0F, 450.0F, null, true, bookEntity);
			block.scale = -1.0F;
			block.setHighlighted(true);
			handleImageBlock(block, fileIndex, text);
		}

		// Stores the page, layout engine and rectangle in CodePreviewManager first, because
		// CodePreviewActivity is started next.
		@Override
		public void drawResource(BDReaderActivity activity, int fileIndex, int pageIndex, LayoutEngineInterface layout, Rect rect, int type, String blockInfo) {
			CodePreviewManager.getInstance().init(activity, pageIndex, layout, rect, blockInfo);
			if (activity != null) {
				Intent intent = new Intent(activity, CodePreviewActivity.class);
				activity.startActivity(intent);
			}
		}

		@Override
		public void onResourceLoaded(BDReaderActivity activity, String url) {
			try {
				//打开第三方APP
				Intent intent = new Intent();
				// Started from the application context, which Android only allows with
				// FLAG_ACTIVITY_NEW_TASK; a URL no installed app handles throws and is only
				// printed.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				App.getInstance().app.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The menu toggle runs onReaderResume, and so the exit-tips check, unless isFastClick reports
	 * a rapid repeat tap.
	 */
	private IReaderMenuEventListener menuListener = new IReaderMenuEventListener() {
		@Override
		public void onMenuToggle() {
			// Guards against double taps running the exit check twice.
			if (!CommonFunctionUtils.isFastClick()) {
				ReaderController.this.onReaderResume();
			}
		}
	};

	/**
	 * Closed and cleared by dismissDialogs at the end of onBookFinish.
	 */
	private YueduMsgDialog tipDialog;
	private YueduMsgDialog confirmDialog;

	public void handleImageBlock(BdImageBlock block, int pageIndex, String type) {

	}

	/**
	 * Only remembers the activity; reporting happens in the layout callbacks.
	 */
	@Override
	public void onPageChanged(BDReaderActivity activity, int pageIndex, int pageCount, boolean isBackward, int direction) {
		setActivity(activity);
	}

	/**
	 * Requires bookEntity to be set, since its id goes into the report message.
	 */
	@Override
	public void onLayoutChanged(BDReaderActivity activity, boolean isBackward, int pageIndex, int pageCount) {

		this.direction = Direction.LEFT;
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.arg1 = 0;
			message.getData().putString("doc_id", bookEntity.pmBookId);
			message.sendToTarget();

			// Removing the pending what 2 message before posting a new one restarts the one-minute
			// timer, so it fires only after 60 000 ms without further layout changes.
			handler.removeMessages(2);
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = 0;
			handler.sendMessageDelayed(msg, 1 * 60 * 1000L);
		}
	}

	/**
	 * Same report and timer restart as onLayoutChanged, but this path also stores the activity.
	 */
	@Override
	public void onLayoutRefreshed(BDReaderActivity activity, boolean isBackward, int pageIndex, int pageCount) {
		setActivity(activity);
		this.direction = Direction.RIGHT;
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.arg1 = 0;
			message.getData().putString("doc_id", bookEntity.pmBookId);
			message.sendToTarget();

			handler.removeMessages(2);
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = 0;
			handler.sendMessageDelayed(msg, 1 * 60 * 1000L);
		}
	}

	/**
	 * The menu may always be shown.
	 */
	@Override
	public boolean canShowMenu(BDReaderActivity activity) {
		return true;
	}

	/**
	 * Runs off the main thread before the book is laid out: the cover is fetched for the cover page.
	 */
	@Override
	public void onReaderReady() {
		// Delegates to onReaderPause, which downloads a missing cover synchronously so the cover
		// page can use it.
		onReaderPause();
	}

	/**
	 * Ends the reading session: reports, saves the position and drops the listeners and events.
	 * Called by the reader when it releases its resources.
	 */
	@Override
	public void onBookFinish() {
		// Queued with arg1 1, so the handler thread reports with the flag set; the report runs
		// later on that thread.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.arg1 = 1;
			message.getData().putString("doc_id", bookEntity.pmBookId);
			handler.sendMessage(message);
		}
		RealTimeExperienceManager.getInstance().syncCachedData();
		// The read position is taken from the current bookmark in its string form before
		// saveBookmark, which may fall back to parsing this field.
		bookEntity.pmBookReadPosition = ChargeManeger.getInstance().getCurrentBookmark(false).format();

		OpenBookHelper.readerOwnerClassName = "";
		// Must run before activityRef is cleared so saveBookmark can read the live bookmark from
		// the activity.
		saveBookmark();
		// Dropping the reference makes getActivity return null, which turns most callbacks into
		// no-ops until a new reader reports in.
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
		chapterPayLayout = null;
		FontUtil.setFontEventListener(null);
		isActive = false;
		// The model is released and nulled; the lazy getters create a fresh one for the next book.
		if (contentModel != null) {
			if (menuText != null) {
				contentModel.placeholder();
			}
			contentModel.release();
		}
		contentModel = null;
		BDReaderActivity.setReadContentListener(null);

		// Mirrors the ten subscriptions made in openBook.
		EventDispatcher.getInstance().unsubscribe(51, this);
		EventDispatcher.getInstance().unsubscribe(54, this);
		EventDispatcher.getInstance().unsubscribe(116, this);
		EventDispatcher.getInstance().unsubscribe(200, this);
		EventDispatcher.getInstance().unsubscribe(1, this);
		EventDispatcher.getInstance().unsubscribe(34, this);
		EventDispatcher.getInstance().unsubscribe(37, this);
		EventDispatcher.getInstance().unsubscribe(10, this);
		EventDispatcher.getInstance().unsubscribe(12, this);
		EventDispatcher.getInstance().unsubscribe(15, this);

		lastBookmark = null;
		isOpened = false;
		// Pending downloads from this session are forgotten, so their late events are not
		// delivered to a new reader.
		if (pendingIndexes != null) {
			pendingIndexes.clear();
		}
		dismissDialogs();
	}

	/**
	 * Dismisses each dialog only while it is showing and always drops the reference; exceptions,
	 * such as from a window already gone, are printed.
	 */
	public void dismissDialogs() {
		try {
			if (tipDialog != null) {
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
			}
			tipDialog = null;
			if (confirmDialog != null) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
			}
			confirmDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so concurrent catalog loads for the same book are serialised; returns null when
	 * no book is set.
	 */
	@Override
	public synchronized ArrayList<ContentChapter> loadChapters(BDReaderActivity activity, String uri) {
		setActivity(activity);
		ArrayList<ContentChapter> list = null;
		if (bookEntity != null) {
			list = ((CatalogModel) bookEntity.pmCatalogModel).getBDReaderCatalogList(bookEntity);
		}
		// Cleared on every load, whether or not a list was built.
		catalogDirty = false;
		return list;
	}

	/**
	 * Each title change replaces the reader menu with a new one wired to this controller and drops
	 * any cached chapter pay layout.
	 */
	@Override
	public void onTitleChanged(BDReaderActivity activity, String title) {
		this.menuText = title;
		setActivity(activity);
		chapterPayLayout = null;
		BDReaderMenu menu = new BDReaderMenu(activity);
		menu.setIYueduListener(this);
		activity.setMenu(menu);
		activity.resumeListenBook();
	}

	/**
	 * Builds the bookmark from the stored "file-paragraph-word" position and copies in the indices
	 * that revertBookmark maps for the book's whole-read setting; null if no book or no position
	 * can be built.
	 */
	@Override
	public WKBookmark findHistoryBookmark(BDReaderActivity activity, String uri) {
		if (bookEntity == null) {
			return null;
		}
		WKBookmark bookmark = OpenBookHelper.buildBookmark(bookEntity.pmBookId, bookEntity.pmBookReadPosition);
		if (bookmark != null) {
			WKBookmark bookmarkReal = BookEntityHelper.revertBookmark(bookEntity.pmCanReadWhole, bookmark, false);
			bookmark.mFileIndex = bookmarkReal.mFileIndex;
			bookmark.mParagraphIndex = bookmarkReal.mParagraphIndex;
			bookmark.mWordIndex = bookmarkReal.mWordIndex;
		}
		return bookmark;
	}

	/**
	 * Saves the position locally and through the business action layer; null bookmark or missing
	 * book is ignored.
	 */
	@Override
	public void onHistoryProgressChanged(BDReaderActivity activity, WKBookmark bookmark, float progress) {
		if (bookmark == null) {
			return;
		}
		if (bookEntity == null) {
			return;
		}

		LogUtils.info("ReaderController", "onSaveViewHistroy, bookmark:" + bookmark);

		// Rounded half up to four places: a progress of 0.123456 is stored as "0.1235".
		BigDecimal decimal = new BigDecimal(progress).setScale(4, BigDecimal.ROUND_HALF_UP);
		bookEntity.pmBookReadPercentage = "" + decimal.floatValue();
		// Stored as "file-paragraph-word", for example "3-12-0", the form findHistoryBookmark and
		// saveBookmark parse back.
		bookEntity.pmBookReadPosition = bookmark.mFileIndex + "-" + bookmark.mParagraphIndex + "-" + bookmark.mWordIndex;
		bookEntity.pmBookOwnUid = PassportManager.getInstance().getUid();
		bookEntity.readType = 1;
		BusinessTransfer.$().getAction().setProgress(bookEntity, null);
	}

	/**
	 * Toasts are always posted to the main thread, so this may be called from download callbacks
	 * on any thread.
	 */
	private void showToast(final String message) {
		FunctionalThread.getInstance().plan(new Runnable() {
			@Override
			public void run() {
				YdProToastUtils.showToast(message);
			}
		}).onMainThread().execute();
	}

	/**
	 * Returns the online directory when it exists or can be created; otherwise the uri comes back
	 * unchanged.
	 */
	@Override
	public String resolveUrl(String uri) {
		if (FileUtils.createDirs(ConfigureCenter.olDirPath)) {
			return ConfigureCenter.olDirPath;
		} else {
			return uri;
		}
	}

	/**
	 * The bookmark manager is created on the first loaded URL; saveBookmark uploads nothing until
	 * it exists.
	 */
	@Override
	public void onUrlLoaded(BDReaderActivity activity, String url) {
		setActivity(activity);
		if (bookmarkManager == null) {
			bookmarkManager = new BookmarkManager();
		}
	}

	/**
	 * Queues a report with arg1 1, then runs the read-experience check.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		LogUtils.e("ReaderController", "onReadEnd:checkExperience");

		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.arg1 = 1;
			message.getData().putString("doc_id", bookEntity.pmBookId);
			handler.sendMessage(message);
		}
		checkReadExperience();
	}

	public void checkReadExperience() {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * Reads the live bookmark when an activity is present, otherwise parses the stored position;
	 * uploads only if it is valid and differs from lastBookmark.
	 */
	private void saveBookmark() {
		WKBookmark curbookmark;
		if (getActivity() != null) {
			curbookmark = ChargeManeger.getInstance().getCurrentBookmark(false);
		} else {
			curbookmark = WKBookmark.parseBookmark(bookEntity.pmBookReadPosition);
		}
		// Requires a non-null bookmark and a set book entity; parseBookmark on a bad stored
		// position must still return an object for isIncorrect to be called.
		boolean effective = !curbookmark.isIncorrect();
		boolean changed = (lastBookmark == null || lastBookmark.compareTo(curbookmark) != 0);
		if (effective && changed && bookmarkManager != null) {
			BookmarkManager.uploadReadProgress(bookEntity, curbookmark, null);
		}
	}

	/**
	 * Without a book entity nothing is reported or counted.
	 */
	@Override
	public void onActivityCreated(Activity activity) {

		if (bookEntity != null) {

			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 1;
				message.arg1 = 0;
				message.getData().putString("doc_id", bookEntity.pmBookId);
				message.sendToTarget();

				// Starts the one-minute idle timer for the new activity, replacing any earlier
				// one.
				handler.removeMessages(2);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.arg1 = 0;
				handler.sendMessageDelayed(msg, 1 * 60 * 1000L);
			}

			sendViewCount();
			ReadDurationUtil.recordStartTime(bookEntity.pmBookId);
		}
	}

	/**
	 * Sends a fire-and-forget GET that raises the book's view count; the null callback means the
	 * response is ignored.
	 */
	private void sendViewCount() {
		IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
		String url = baseProApi.buildUrl("/nabookpro/interface/incrbookcounts?");
		HashMap<String, String> map = (HashMap<String, String>) baseProApi.getCommonParamsMap();
		map.put("doc_id", bookEntity.pmBookId);
		map.put("actType", "view");
		NetHelper.getInstance().newGetRequest().url(url).params(map).build().enqueue((NetWorkCallback) null);
	}

	/**
	 * Resolves the JSON the layout engine renders for one file; the last path segment decides
	 * whether it is generated, read from disk or fetched through the content model.
	 */
	@Override
	public String getPageContent(int fileIndex, String[] files, boolean isBackward) throws Exception {

		String content = "";

		// An index past the end returns the empty string rather than throwing.
		if (files == null || fileIndex >= files.length) {
			LogUtils.d("ReaderController", "onReadContent, bookFiles is null or fileIndex out of range!!! " + "fileIndex:" + fileIndex);
			return content;
		}

		if (files[fileIndex].endsWith("coverpage.json")) {
			// 获取封面页内容
			content = buildCoverContent(bookEntity);
		} else if (files[fileIndex].endsWith("copyright.json")) {
			// 获取版权页内容
			content = buildCopyrightContent(bookEntity);
		} else if (files[fileIndex].endsWith("recommendpage.json")) {
			// 推荐书单兜底文件
			String bdefRecommandPagePath;
			// Without a local book path the fallback recommendation page is read from the shared
			// cache directory named "bookId_newestVersion".
			if (TextUtils.isEmpty(bookEntity.pmBookPath)) {
				bdefRecommandPagePath = ConfigureCenter.bdefDirPath + bookEntity.pmBookId + "_" + bookEntity.pmNewestVersion + File.separator + "recommendpage.json";
			} else {
				bdefRecommandPagePath = bookEntity.pmBookPath + File.separator + "recommendpage.json";
			}
			content = readFileContent(bdefRecommandPagePath);
		} else if (files[fileIndex].endsWith("chapterbuypage.json")) {
			// Chapter buy pages use a fixed one-block placeholder; the real purchase view is drawn
			// over it by showBuyPage.
			String chapterbuy = "{\"blockNum\": 1,\"c\": [{\"c\": [{\"data\": [{\"c\": [{\"c\": \"这是分章购买占位页！\",\"t\": \"span\"}],\"t\": \"p\"}],\"datatype\": \"page\",\"t\": \"obj\"}],\"t\": \"p\"}],\"style\": [],\"t\": \"div\"}";
			content = chapterbuy;
		}else {
			// A path with no slash, or content that comes back empty, is replaced by a fixed
			// one-paragraph message page so the engine always gets valid JSON.
			int lastIndex = files[fileIndex].lastIndexOf("/");
			if (lastIndex == -1) {
				content = "{\"blockNum\": 0,\"c\":[{\"c\": \"文件内容发生异常，正在加速处理中,请耐心等待。\",\"t\": \"p\"}],\"style\": [],\"t\": \"div\"}";
			} else {
				String filePath = files[fileIndex];
				String fileName = filePath.substring(lastIndex + 1, filePath.length());
				content = getBdjsonContent(fileName);
				if (bookEntity != null) {
					if (TextUtils.isEmpty(content)) {
						content = "{\"blockNum\": 0,\"c\":[{\"c\": \"文件内容发生异常，正在加速处理中,请耐心等待。\",\"t\": \"p\"}],\"style\": [],\"t\": \"div\"}";
					}
				}
			}
		}
		return content;
	}

	/**
	 * Returns an empty string when no book is set; otherwise the content model reads the file by
	 * name for the current book.
	 */
	public String getBdjsonContent(String fileName) {
		String content = "";
		if (bookEntity == null) {
			LogUtils.d("ReaderController", "onReadContent, bookFiles is null, return empty");
		} else {
			if (contentModel == null) {
				contentModel = new BdjsonContentModel();
			}
			content = contentModel.readContent(bookEntity, fileName);
		}
		return content;
	}

	private String buildCopyrightContent(BookEntity bookEntity) {
		String content = "";
		if (bookEntity == null) {
			LogUtils.d("ReaderController", "getCopyRightContent, bookFiles is null, return empty");
		} else {
			content = CoverParser.buildInfoText(bookEntity.pmBookName, bookEntity.pmBookAuthor, bookEntity.pmPublisher, bookEntity.pmISBN, bookEntity.pmCopyright);
		}
		return content;
	}

	/**
	 * Tries the cover in the local book folder first, then the cached download, and otherwise
	 * returns an empty div page.
	 */
	private String buildCoverContent(BookEntity bookEntity) {
		String content = "";
		if (bookEntity == null) {
			LogUtils.d("ReaderController", "getCoverPageJsonContent, bookFiles is null, return empty");
		} else {
			//先查找noveltxt的封面
			if (!TextUtils.isEmpty(bookEntity.pmBookPath)) {
				// A local cover is laid out from its size and the logo size, with a null image
				// URL.
				File novelWkTxtCover = new File(bookEntity.pmBookPath + File.separatorChar + "book_cover.jpg");
				if (FileUtil.isFileExist(novelWkTxtCover)) {
					int[] coverInfo = CoverImageParser.getImageSize(novelWkTxtCover.getAbsolutePath());
					int[] wkLogoInfo = CoverImageParser.getResourceSize(App.getInstance().app, R.drawable.book_logo);
					content = CoverParser.buildCoverUrl(App.getInstance().app, coverInfo[0], coverInfo[1], wkLogoInfo[0], wkLogoInfo[1], null);
					return content;
				}
			}
			// Same path onReaderPause writes to; a zero-length file is treated as missing.
			File coverFile = new File(ConfigureCenter.bdefDirPath + bookEntity.pmBookId + "_" + bookEntity.pmNewestVersion + File.separator + "book_cover.jpg");
			if (FileUtil.isFileExist(coverFile) && coverFile.length() > 0) {
				int[] coverInfo = CoverImageParser.getImageSize(coverFile.getAbsolutePath());
				int[] wkLogoInfo = CoverImageParser.getResourceSize(App.getInstance().app, R.drawable.book_logo);
				content = CoverParser.buildCoverUrl(App.getInstance().app, coverInfo[0], coverInfo[1], wkLogoInfo[0], wkLogoInfo[1], "file://" + coverFile.getAbsolutePath());
			} else {
				// Without any cover the page is an empty div, so the cover page renders blank
				// instead of failing.
				content = "{\"c\":[],\"t\":\"div\"}";
			}
		}
		return content;
	}

	/**
	 * Generated pages report as loaded without a check; any other name is checked through the
	 * content model.
	 */
	@Override
	public boolean isChapterLoaded(int fileIndex, String fileName) {

		LogUtils.info("ReaderController", "onReadExists, fileIndex:" + fileIndex + " filePath:" + fileName);

		// Each step keeps isOk true only while the name does not end with one of the four
		// generated page names.
		boolean isOk = !(!TextUtils.isEmpty(fileName) && fileName.endsWith("coverpage.json"));
		if (isOk) isOk = !(!TextUtils.isEmpty(fileName) && fileName.endsWith("copyright.json"));
		if (isOk) isOk = !(!TextUtils.isEmpty(fileName) && fileName.endsWith("chapterbuypage.json"));//分章的占位页文件不需要检测
		if (isOk) isOk = !(!TextUtils.isEmpty(fileName) && fileName.endsWith("recommendpage.json"));//推荐书单的兜底文件不需要检测

		// Reached only for real content files, which may need a download when missing.
		if (isOk) {
			if (contentModel == null) {
				contentModel = new BdjsonContentModel();
			}
			boolean exists = contentModel.checkFileExists(bookEntity, fileIndex, fileName);
			return exists;
		}
		return true;
	}

	@Override
	public void onBookmarkSelected(BDReaderActivity activity, WKBookmark bookmark) {
		setActivity(activity);
		if (bookmark != null) {
			bookmark.getFileIndex();
			bookmark.getParagraphIndex();
			getFileName(bookmark.getBookUri());
		}
	}

	/**
	 * Announces a finished font download only while the font list manager is disabled.
	 */
	@Override
	public void onFontChanged(final BDReaderActivity activity) {
		if (!BDFontListManager.sEnabled) {
			FunctionalThread.getInstance().plan(new Runnable() {
				@Override
				public void run() {
					YdProToastUtils.showToast(activity.getString(R.string.font_download_finish));
				}
			}).onMainThread().execute();
		}
	}

	@Override
	public void onChapterChanged(BDReaderActivity activity, String action) {

	}

	@Override
	public void onScreenJumped(BDReaderActivity activity, String uri) {

	}

	@Override
	public void onViewAction(int tag, View view) {

	}

	/**
	 * Builds a signed preview request: pn is the page name, para carries the original file index,
	 * and preview=1 marks it; returns null without a book.
	 */
	public BdjsonDownloadRequestEntity buildPreviewRequest(final BookEntity bookEntity, String pn, int originFileIndex) {
		// url参数
		BdjsonDownloadRequestEntity request = null;
		if (bookEntity != null) {
			request = new BdjsonDownloadRequestEntity();
			HashMap<String, String> mapCommon = (HashMap<String, String>) ServiceTransfer.$().getBaseApi().getCommonParamsMap();
			mapCommon.put("doc_id", bookEntity.pmBookId);
			mapCommon.put("pn", pn + "");
			mapCommon.put("rn", "1");
			mapCommon.put("type", "0");
			mapCommon.put("needInfo", "1");
			// Timestamp is in milliseconds from System.currentTimeMillis.
			mapCommon.put("para", originFileIndex + "");
			// md5(DocId_pageIndex_1_签名key)
			String sign = buildSign(bookEntity.pmBookId, pn);
			mapCommon.put("sign", sign);
			mapCommon.put("bos", "1");
			mapCommon.put("preview", "1");
			mapCommon.put("ts_timestamp", String.valueOf(System.currentTimeMillis()));
			request.pmUri = "https://api.reader.example/nabook/chapterviewpro?";
			request.pmPn = pn;
			request.mBodyMap = mapCommon;
		}
		return request;
	}

	/**
	 * Builds the full download request: the same base signature as the preview plus full_sign, an
	 * MD5 of that signature joined with the key suffix, and enc_json=1; the original index goes
	 * into pmOriginPn instead of the query.
	 */
	public BdjsonDownloadRequestEntity buildDownloadRequest(final BookEntity bookEntity, String pn, int originPn) {
		// url参数
		BdjsonDownloadRequestEntity request = null;
		if (bookEntity != null) {
			request = new BdjsonDownloadRequestEntity();
			HashMap<String, String> mapCommon = (HashMap<String, String>) ServiceTransfer.$().getBaseApi().getCommonParamsMap();
			mapCommon.put("doc_id", bookEntity.pmBookId);
			mapCommon.put("pn", pn + "");
			mapCommon.put("rn", "1");
			mapCommon.put("type", "0");
			mapCommon.put("needInfo", "1");
			// md5(DocId_pageIndex_1_签名key)
			String baseSign = buildSign(bookEntity.pmBookId, pn);
			// Base signature is the MD5 of "bookId_pn_1_" plus the key suffix, computed by
			// buildSign.
			mapCommon.put("sign", baseSign);
			// full_sign么md5(md5(DocId_pageIndex_1_签名key)_签名key)
			mapCommon.put("full_sign", MD5.encode(baseSign + "_SIGN_KEY_PLACEHOLDER"));
			mapCommon.put("ts_timestamp", String.valueOf(System.currentTimeMillis()));
			mapCommon.put("bos", "1");
			// Both builders point at the same chapter-view endpoint; pmPn keeps the page name for
			// the caller.
			mapCommon.put("enc_json", "1");
			request.pmUri = "https://api.reader.example/nabook/chapterviewpro?";
			request.pmPn = pn;
			request.pmOriginPn = originPn;
			request.mBodyMap = mapCommon;
		}
		return request;
	}

	/**
	 * The book id goes through toSafeString before joining; the result is the "sign" parameter
	 * used by both request builders.
	 */
	private String buildSign(String bookId, String pn) {
		return MD5.encode(StringUtils.toSafeString(bookId) + "_" + pn + "_1_SIGN_KEY_PLACEHOLDER");
	}

	@Override
	public void onShareResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Despite the name, opens the share sheet for the current book while the activity is alive,
	 * built from its summary, title, small cover and an H5 detail page for the book id.
	 */
	@Override
	public void onReaderDestroy(BDReaderActivity activity) {
		if (bookEntity == null) {
			return;
		}
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		if (activity.isDestroyed()) {
			return;
		}

		ShareMessage message = new ShareMessage();
		message.summary = bookEntity.pmBookSummary;
		message.title = bookEntity.pmBookName;
		message.imageUrl = bookEntity.pmBookSmallPic;
		IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
		message.targetUrl = baseProApi.buildH5Url("/prohome/share/detail?docId=" + bookEntity.pmBookId);
		ShareUtil.share(activity, message);
	}

	/**
	 * For an online book with a cover URL, downloads the cover synchronously when the cached file
	 * is missing or empty, so it must not run on the main thread.
	 */
	@Override
	public void onReaderPause() {
		if (bookEntity == null) {
			return;
		}
		if (TextUtils.isEmpty(bookEntity.pmBookPath) && !TextUtils.isEmpty(bookEntity.pmCoverImageUrl)) {
			File coverFile = new File(ConfigureCenter.bdefDirPath + bookEntity.pmBookId + "_" + bookEntity.pmNewestVersion + File.separator + "book_cover.jpg");
			if ((!coverFile.exists() || coverFile.length() <= 0) && contentModel != null) {
				contentModel.saveImageSync(bookEntity.pmCoverImageUrl, coverFile);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Resuming runs the exit-tips flow, which ends by finishing the reader.
	 */
	@Override
	public void onReaderResume() {
		checkExitTips();
	}

	/**
	 * With a tip count of zero or less the reader closes at once; otherwise the energy
	 * confirmation is shown and either answer closes it.
	 */
	private void checkExitTips() {
		if (getActivity() == null || bookEntity == null) {
			return;
		}
		SPUtils sf = SPUtils.getInstance("pro_sp_1");
		// The count defaults to 3 when never stored.
		int tipsNum = sf.getInt("energy_expend_exit_tips_num", 3);
		if (tipsNum <= 0) {
			finishActivity();
		} else {
			// When the guide flag is not stored as true, showEnergyToast returns without calling
			// back, so the activity is not finished on this path.
			requestEnergyConfirm(new ICallback() {
				@Override
				public void onSuccess(int code, Object data) {
					finishActivity();
				}

				@Override
				public void onFail(int code, Object data) {
					finishActivity();
				}
			}, true);
		}
	}

	/**
	 * No-op once the activity reference is gone.
	 */
	private void finishActivity() {
		BDReaderActivity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onReaderStop() {
	}

	@Override
	public void onReaderClose() {

	}

	/**
	 * Adds at most one overlay per screen, tracked in pageHashtable under the screen index; the
	 * type depends on the book's strategy, whole-read flag and publish type.
	 */
	@Override
	public void showBuyPage(Context context, RelativeLayout relativeLayout, int fileIndex, int pageIndex, int pageTotalSize, int screenIndex, String frameIndex, Hashtable<String, View> pageHashtable, WKBookmark ftbookmark, WKBookmark ltbookmark) {
		if (context == null) {
			return;
		}
		// The screen index as a string is the key, so a screen that already shows an overlay is
		// skipped.
		String key = screenIndex + "";
		if (pageHashtable.get(key) != null) {
			return;
		}
		if (bookEntity == null) {
			YueduToast toast = new YueduToast((Activity) context);
			toast.setMessage(context.getString(R.string.click_failed), false);
			toast.show(true);
		} else {
			// Strategy 1 without whole-read access shows the energy confirmation, but only once
			// the screen passes the free range.
			if (bookEntity.pmBookStrategyType == 1 && bookEntity.pmCanReadWhole == 0) {
				ftbookmark = BookEntityHelper.adjustBookmark(ftbookmark);
				ltbookmark = BookEntityHelper.adjustBookmark(ltbookmark);
				try {
					// Free range is "file-paragraph": with "5-20", a screen whose last bookmark is
					// 5-18 or 4-x stays free and gets no overlay, while 5-25 or 6-0 does.
					String[] splitStr = bookEntity.pmParamFreePage.split("-");
					int freeFileIndex = Integer.parseInt(splitStr[0]);
					int freeParagraphIndex = Integer.parseInt(splitStr[1]);
					if (freeFileIndex > ltbookmark.mFileIndex || (freeFileIndex == ltbookmark.getFileIndex() && freeParagraphIndex >= ltbookmark.mParagraphIndex)) {
						return;
					}
					// The user's current power is passed to the layout; on confirmation the book
					// switches to whole-read and event 57 is published with the book id.
					int power = BusinessTransfer.$().getUserCenter().getPower();
					EnergyConfirmLayout energyConfirmLayout = new EnergyConfirmLayout(context, bookEntity, power, ftbookmark, ltbookmark, fileIndex, pageIndex);
					energyConfirmLayout.setCallback(new ICallback() {
						@Override
						public void onSuccess(int code, Object data) {
							toggleReadWhole(false);
							EventDispatcher.getInstance().publish(new Event(57, bookEntity.pmBookId));
						}

						@Override
						public void onFail(int code, Object data) {
						}
					});
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					energyConfirmLayout.setLayoutParams(layoutParams);
					relativeLayout.addView(energyConfirmLayout);
					pageHashtable.put(key, energyConfirmLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Novels get the per-chapter pay layout, which is also kept in chapterPayLayout.
				if (BookPublishType.isNovel(bookEntity.pmBookPublishType)) {
					//小说的翻页购买界面
					chapterPayLayout = new ChapterPayLayout(context, bookEntity, fileIndex, pageIndex);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					chapterPayLayout.setLayoutParams(layoutParams);
					relativeLayout.addView(chapterPayLayout);
					pageHashtable.put(key, chapterPayLayout);
				} else {
					//书籍购买界面
					int rulerScreenIndex = ((BDReaderActivity) context).getViewGroupScreenIndex(screenIndex);
					// Other books get the whole-book pay layout, placed using the activity's
					// view-group screen index.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					BookPayLayout bookPayLayout = new BookPayLayout(context, bookEntity, fileIndex, pageIndex, rulerScreenIndex);
					bookPayLayout.setLayoutParams(layoutParams);
					relativeLayout.addView(bookPayLayout);
					pageHashtable.put(key, bookPayLayout);
				}
			}
		}
	}

	@Override
	public void onSwitched(boolean immersiveMode) {

	}

	@Override
	public void refreshFonts() {

	}

	/**
	 * The recommendation view is added once per page table under the key "recPage".
	 */
	@Override
	public void showRecommendPage(Context context, RelativeLayout relativeLayout, Hashtable<String, View> pageHashtable) {
		if (pageHashtable.get("recPage") == null && context != null && relativeLayout != null) {
			LastPageRecBookView recBookView = new LastPageRecBookView(context, bookEntity);
			recBookView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (relativeLayout != null) {
				relativeLayout.addView(recBookView);
				pageHashtable.put("recPage", recBookView);
			}
		}
	}

	/**
	 * Reads the whole file into a string through FileUtils.
	 */
	private String readFileContent(String path) {
		return FileUtils.readFileToString(new File(path));
	}

	/**
	 * Values stored in the direction field by the two layout callbacks.
	 */
	public static enum Direction {
		LEFT, RIGHT;
	}

	/**
	 * Joins entries as key=value pairs separated by '&' in the map's iteration order; values are
	 * appended as they are.
	 */
	private String buildQueryString(Map<String, String> body) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : body.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Runs on the handler thread; stops without reporting when there is no book id, activity,
	 * pager, book or bookmark, or when the activity has extra JSON.
	 */
	private void reportExperience(boolean flag, String bookId) {
		BDReaderActivity activity = getActivity();
		if (TextUtils.isEmpty(bookId) || activity == null) {
			return;
		}
		// Books with extra JSON content are not reported.
		boolean hasAdditionJson = activity.hasAdditionJson();
		if (hasAdditionJson) {
			return;
		}
		if (activity.viewPager == null) {
			return;
		}
		if (bookEntity == null) {
			return;
		}
		WKBookmark bookmark = activity.getBookmark(false);
		if (bookmark == null) {
			return;
		}
		// The bookmark is adjusted before its file and paragraph indices are reported with a
		// timestamp in seconds.
		WKBookmark adjustedBookmark = BookEntityHelper.adjustBookmark(bookmark);
		long timeStamp = (System.currentTimeMillis() / 1000);
		int fileIndex = adjustedBookmark.mFileIndex;
		int paragraphIndex = adjustedBookmark.mParagraphIndex;
		RealTimeExperienceManager.getInstance().addExperience(timeStamp, fileIndex, bookId, paragraphIndex, flag);
	}

	/**
	 * Shows the energy toast only after the guide flag is stored as true; otherwise returns
	 * without using the callback.
	 */
	private void showEnergyToast(int readPosType, boolean booleanval, WKBookmark firstBookmark, WKBookmark lastBookmark, ICallback mCallback) {
		SPUtils sf = SPUtils.getInstance("pro_sp_1");
		boolean guideShow = sf.getBoolean(Constantkey.guideShowKey, false);
		if (!guideShow) {
			return;
		}
		BDReaderEnergyToastManager.getInstance().showEnergyToast(getActivity(), booleanval, bookEntity, readPosType, firstBookmark, lastBookmark, mCallback);
	}

	/**
	 * Shows the energy toast for the two bookmarks with position type 0 and no callback, once a
	 * book and activity exist.
	 */
	@Override
	public void goToEnginePage(WKBookmark bookmark, WKBookmark bookmark1) {
		if (bookEntity == null) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		int readPosType = 0;
		showEnergyToast(readPosType, false, bookmark, bookmark1, null);
	}

	/**
	 * Leaving the engine page switches the book back out of whole-read mode.
	 */
	@Override
	public void onEngineExit() {
		if (getActivity() == null) {
			return;
		}
		toggleReadWhole(true);
	}

	/**
	 * Uses the activity's save and end bookmarks as the range for the energy toast; no activity
	 * means no toast and no callback.
	 */
	private void requestEnergyConfirm(ICallback mCallback, boolean booleanval) {
		if (getActivity() == null) {
			return;
		}
		int readPosType = 0;
		showEnergyToast(readPosType, booleanval, getActivity().getBookmarkForSave(), getActivity().getEndBookmark(), mCallback);
	}

	/**
	 * false switches to whole-read (pmCanReadWhole 1), true switches back to 0; a call for the
	 * state already set returns at once, so repeats are harmless.
	 */
	public void toggleReadWhole(final boolean isReadWhole) {
		final BDReaderActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Touch stays locked and a progress message shown until the main-thread step below runs.
		if (!isReadWhole) {
			if (bookEntity.pmCanReadWhole == 1) {
				return;
			}
			bookEntity.pmCanReadWhole = 1;
			activity.lockTouch();
			activity.showProgressBar("正在兑换中，请稍候...");
		} else {
			if (bookEntity.pmCanReadWhole == 0) {
				return;
			}
			bookEntity.pmCanReadWhole = 0;
			activity.lockTouch();
			activity.showProgressBar("您的畅读时长已消耗完，换本书去攒攒时长吧");
		}
		// The IO step reopens the book for the new mode and relocates the current position; its
		// return value is passed to the main-thread step as the object parameter.
		FunctionalThread.getInstance().plan(new ParamRunnable() {
			@Override
			public Object run(Object object) {
				WKBookmark currentBookmark = activity.getCurrentBookmark();
				String uri = BookEntityHelper.getChapterHref(currentBookmark);
				WKBook book = null;
				// A new book is only opened when BookEntityHelper.baseIndex is 0; otherwise the
				// step returns false.
				if (BookEntityHelper.baseIndex == 0) {
					book = OpenBdJsonOnlineStrategy.openBook(activity, bookEntity);
				}
				// Going back to limited reading locates by href and entering whole-read locates by
				// chapter, then the new chapter helper and book replace the activity's.
				if (book != null) {
					if (isReadWhole) {
						BookEntityHelper.locateBookmarkByHref(uri, currentBookmark);
					} else {
						BookEntityHelper.locateBookmarkByChapter(uri, currentBookmark);
					}
					activity.chapterHelper = ((CatalogModel) bookEntity.pmCatalogModel).mChapterHelper;
					activity.book = book;
					return true;
				}
				return false;
			}
		}).onIO().plan(new ParamRunnable() {
			// Unlocks touch, then lays the reader out again on success or just hides the progress
			// bar on failure.
			@Override
			public Object run(Object object) {
				activity.unlockTouch();
				if (object != null && (Boolean) object) {
					activity.reinitLayout();
				} else {
					activity.hideProgressBar();
				}
				return null;
			}
		}).onMainThread().execute();
	}

	/**
	 * Drops queued reports and the idle timer and stops the looper; the next getInstance call
	 * builds a new thread.
	 */
	public void releaseHandler() {
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
		if (handlerThread != null) {
			handlerThread.quit();
		}
	}
}
