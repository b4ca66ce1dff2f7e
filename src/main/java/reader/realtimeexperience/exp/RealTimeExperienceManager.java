/*
 * Buffers reading and listening progress records and uploads them to the read-time endpoint in
 * batches, one batch per document and source type. Callers go through getInstance and
 * addExperience or addExperienceInternal, which fill an in-memory buffer and start
 * uploadAllEntities once the buffer reaches the threshold or a bubble-mode record arrives. Each
 * batch goes through uploadBatch and postData, and a batch that fails is appended to a
 * per-document cache file. syncCachedData later replays those files one at a time and deletes each
 * one after it is accepted. The uploading flag and the pendingBatches counter are shared between
 * these calls and the network callbacks.
 */
package reader.realtimeexperience.exp;

import android.text.TextUtils;

import business.interfaces.BusinessTransfer;

import component.event.Event;
import component.event.EventDispatcher;
import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.passport.PassportManager;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.LogUtils;
import component.toolkit.utils.NetworkUtils;
import component.toolkit.utils.SPUtils;
import component.toolkit.utils.encrypt.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import reader.realtimeexperience.exp.entity.RealTimeExperienceEntity;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import uniform.ydcustom.base.AbstractBaseModel;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.configuration.ConfigureCenter;

/**
 * 描述：用户阅读体验上传管理
 */

public class RealTimeExperienceManager extends AbstractBaseModel {
    private static final String TAG = "RealTimeExperienceManager";
    private static RealTimeExperienceManager instance = null;
    /**
     * Record count that triggers an upload. It starts at 20 and only getInstance changes it, and
     * only ever upward.
     */
    private static int uploadThreshold = 20;
    /**
     * While true, new records go to pendingEntities so that entities is left alone until the
     * in-flight batches reply.
     */
    private boolean uploading = false;
    /**
     * Holds the number of batches still waiting for a reply in the current upload. Each callback
     * decrements it, and the one that brings it to zero or below clears uploading.
     */
    private final AtomicInteger pendingBatches = new AtomicInteger();
    /**
     * Records waiting for the next upload. They are grouped and sent by uploadAllEntities and
     * dropped by the batch callbacks.
     */
    private CopyOnWriteArrayList<RealTimeExperienceEntity> entities = new CopyOnWriteArrayList<>();
    /**
     * Records that arrived during an upload. They move into entities on the next add that happens
     * while no upload is running.
     */
    private CopyOnWriteArrayList<RealTimeExperienceEntity> pendingEntities = new CopyOnWriteArrayList<>();

    private RealTimeExperienceManager() {
    }

    /**
     * 获取单例对象
     *
     * @return RealTimeExperienceManager
     */
    public static RealTimeExperienceManager getInstance() {
        // The null check runs a second time inside the lock, so two threads that both saw null
        // still create only one instance.
        if (instance == null) {
            synchronized (RealTimeExperienceManager.class) {
                if (null == instance) {
                    instance = new RealTimeExperienceManager();
                }
            }
        }
        // This runs on every call. A stored value equal to or above the current threshold replaces
        // it: a stored 30 lifts the threshold from 20 to 30, while a stored 10 leaves it at 20.
        // Because the threshold is never lowered, a later stored 25 would not undo the 30.
        int threshold = SPUtils.getInstance("eldara_common_config").getInt("bdreader_sync_experience");
        if (uploadThreshold <= threshold) {
            uploadThreshold = threshold;
        }
        return instance;
    }

    /**
     * 添加体验
     *
     * @param timeStamp      时间戳
     * @param fileIndex      文件index
     * @param docId          文档id
     * @param paragraphIndex 段落index
     * @param qipaMode       气泡模式，是否追加时间戳加10的记录
     */
    public void addExperience(long timeStamp, int fileIndex, String docId, int paragraphIndex, boolean qipaMode) {
        addExperienceInternal(false, timeStamp, fileIndex, docId, paragraphIndex, qipaMode);
    }

    /**
     * 添加体验，分场景（听书或者阅读）
     * 内部实现
     *
     * @param isAudio        当前是否听书
     * @param timeStamp      时间戳
     * @param fileIndex      文件index
     * @param docId          文档id
     * @param paragraphIndex 段落index
     * @param qipaMode       气泡模式，是否追加时间戳加10的记录
     */
    public void addExperienceInternal(boolean isAudio, long timeStamp, int fileIndex, String docId, int paragraphIndex, boolean qipaMode) {
        // In bubble mode a second copy is queued here with a timestamp 10 higher, but no upload
        // starts until a later add finds uploading false.
        if (uploading) { //上传中，写到自己这边 先暂存
            RealTimeExperienceEntity bannerPointEntity = new RealTimeExperienceEntity(docId, fileIndex, paragraphIndex, timeStamp, isAudio ? RealTimeExperienceEntity.TYPE_FROM_LISTEN : RealTimeExperienceEntity.TYPE_FROM_READER);
            pendingEntities.add(bannerPointEntity);
            if (qipaMode) {
                RealTimeExperienceEntity pointEntity = new RealTimeExperienceEntity(docId, fileIndex, paragraphIndex, timeStamp + 10L, isAudio ? RealTimeExperienceEntity.TYPE_FROM_LISTEN : RealTimeExperienceEntity.TYPE_FROM_READER);
                pendingEntities.add(pointEntity);
            }
        } else {
            // Records held back during the previous upload are merged first, so they come before
            // the new record in the buffer.
            entities.addAll(pendingEntities);
            pendingEntities.clear();
            RealTimeExperienceEntity bannerPointEntity = new RealTimeExperienceEntity(docId, fileIndex, paragraphIndex, timeStamp, isAudio ? RealTimeExperienceEntity.TYPE_FROM_LISTEN : RealTimeExperienceEntity.TYPE_FROM_READER);
            entities.add(bannerPointEntity);
            //气泡模式，强制上传
            if (qipaMode) {
                RealTimeExperienceEntity pointEntity = new RealTimeExperienceEntity(docId, fileIndex, paragraphIndex, timeStamp + 10L, isAudio ? RealTimeExperienceEntity.TYPE_FROM_LISTEN : RealTimeExperienceEntity.TYPE_FROM_READER);
                entities.add(pointEntity);
            }
            // With the default threshold of 20, the 20th buffered record triggers the upload.
            // Bubble mode triggers it at once whatever the count.
            if (entities.size() >= uploadThreshold || qipaMode) {
                uploading = true;
                uploadAllEntities(qipaMode);
            }
        }
    }

    /**
     * 当对象的数量达到一定的阀值的时候，将所有的数据按文档分组上传
     *
     * @param isQipaMode 是否是气泡模式
     */
    public void uploadAllEntities(boolean isQipaMode) {
        try {
            // Records are grouped by docId plus source type, so reading and listening records for
            // the same document are sent as separate batches.
            HashMap<String, List<RealTimeExperienceEntity>> map = new HashMap<String, List<RealTimeExperienceEntity>>(entities.size());
            for (RealTimeExperienceEntity entity : entities) {
                LogUtils.log(TAG, "保存本地:" + entity.toJSON().toString());
                String key = RealTimeExperienceEntity.createKey(entity.docId, entity.fromType);
                if (map.containsKey(key)) {
                    List<RealTimeExperienceEntity> list = map.get(key);
                    list.add(entity);
                } else {
                    List<RealTimeExperienceEntity> list = new ArrayList<>();
                    list.add(entity);
                    map.put(key, list);
                }
            }

            // The counter is set before any batch is sent, so a callback that fires synchronously
            // still counts down from the full number of batches.
            pendingBatches.set(map.size());
            Set<String> keys = map.keySet();
            for (String key : keys) {
                List<RealTimeExperienceEntity> list = map.get(key);
                if (list.size() == 1) {
                    //只有一个元素时，追加一个时间戳加1的副本，构建成完整的数组上传
                    JSONArray jsonArray = new JSONArray();
                    for (RealTimeExperienceEntity entity : list) {
                        jsonArray.put(entity.toJSON());
                        // The record itself is mutated. One record at t=1000 becomes the array
                        // [t:1000, t:1001].
                        entity.timeStamp = entity.timeStamp + 1;
                        jsonArray.put(entity.toJSON());
                    }
                    // The file index of the batch is taken from the first record in the group, and
                    // the doc id is read back from the group key.
                    uploadBatch(isQipaMode, list.get(0).fromType, list.get(0).fileIndex, jsonArray, RealTimeExperienceEntity.parseDocId(key));
                } else if (list.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (RealTimeExperienceEntity entity : list) {
                        jsonArray.put(entity.toJSON());
                    }
                    uploadBatch(isQipaMode, list.get(0).fromType, list.get(0).fileIndex, jsonArray, RealTimeExperienceEntity.parseDocId(key));
                }
            }

        } catch (Exception e) {
            // If building or sending a batch throws, the flag is reset and every buffered record
            // is dropped.
            uploading = false;
            e.printStackTrace();
            entities.clear();
        }
    }

    /**
     * 上传统一封装，失败时写入本地缓存
     */
    private void uploadBatch(final boolean isQipaMode, final int fromType, final int fileIndex, JSONArray jsonArray, final String docId) throws Exception {
        // The request body carries the doc id, the array of records built by toJSON, and the
        // source type.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("d_id", docId);
        jsonObject.put("data", jsonArray);
        jsonObject.put("type", fromType);
        final String body = jsonObject.toString();
        postData(body, new ICallback() {
            @Override
            public void onSuccess(int code, Object obj) {
                // Each batch's callback clears the whole buffer; the flag is reset only once
                // every batch of this upload has replied.
                if (pendingBatches.decrementAndGet() <= 0) {
                    uploading = false;
                }
                // Clears the whole buffer, including records that belong to other batches of the
                // same upload.
                entities.clear();
                if (!isQipaMode) {
                    // postData reports the remaining power as an Integer on success. Outside
                    // bubble mode it is pushed to the user center, and event 51 is published when
                    // it is zero or less.
                    int power = (Integer) obj;
                    BusinessTransfer.$().getUserCenter().updatePower(power);
                    if (power <= 0) {
                        EventDispatcher.getInstance().publish(new Event(51, null));
                    }
                }
            }

            @Override
            public void onFail(int code, Object obj) {
                if (pendingBatches.decrementAndGet() <= 0) {
                    uploading = false;
                }
                // A trailing "#" is appended so that repeated failures for the same document and
                // file index add up in one file, separated by "#". The buffer is cleared only if
                // that write succeeded.
                if (saveLocalCache(docId, fileIndex, body + "#")) {
                    entities.clear();
                }
                if (!isQipaMode && obj instanceof Integer) {
                    int power = (Integer) obj;
                    BusinessTransfer.$().getUserCenter().updatePower(power);
                    if (power <= 0) {
                        EventDispatcher.getInstance().publish(new Event(51, null));
                    }
                }
            }
        });
    }

    /**
     * 同步本地的数据
     */
    public void syncCachedData() {
        // Logged-in users replay from their uid directory. Otherwise the directory for uid "0" is
        // used.
        if (PassportManager.getInstance().isLogin()) {
            String filePath = ConfigureCenter.getReadExperienceFilePath(PassportManager.getInstance().getUid());
            if (FileUtils.isExistingDirectory(filePath)) {
                syncDirectory(filePath);
            }
        } else {
            String filePath = ConfigureCenter.getReadExperienceFilePath(String.valueOf(0));
            if (FileUtils.isExistingDirectory(filePath)) {
                syncDirectory(filePath);
            }
        }
    }


    /**
     * 上传目录中第一个缓存文件，成功后删除并继续同步；空目录直接删除
     */
    private void syncDirectory(String filePath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            // Only the first entry of the listing is handled per call. Each success recurses
            // through syncCachedData, so the directory drains one file at a time.
            File docDir = files[0];
            if (docDir.isDirectory() && docDir.listFiles().length > 0) {
                final File entityFile = docDir.listFiles()[0];
                // The file contents are posted unchanged as the list parameter.
                postData(FileUtils.readFileToString(entityFile), new ICallback() {
                    @Override
                    public void onSuccess(int code, Object obj) {
                        // A failed post or a failed delete ends the chain, and the file stays for
                        // a later sync.
                        if (entityFile.delete()) {
                            syncCachedData();
                        }
                    }

                    @Override
                    public void onFail(int code, Object obj) {
                        LogUtils.e(TAG, " f**k >> syncRealTimeExperienceData failed ....");
                    }
                });
            } else {
                // An empty document directory, or a plain file at this level, is deleted, and
                // syncing moves on to the next entry.
                docDir.delete();
                syncCachedData();
            }
        }
    }

    /**
     * 上传数据，成功时回调剩余的power
     */
    private void postData(String postData, final ICallback callback) {
        // Without a network the callback fails at once on the calling thread, with code -1 and a
        // null object.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFail(-1, null);
        } else {
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> globalParams = baseProApi.getCommonParamsMap();
            final String body = postData;
            String url = baseProApi.buildUrl("/nauserpro/interface/uploadreadtime?");
            // The sign parameter is the MD5 of a fixed prefix concatenated with the exact body
            // text, so it has to be computed after the body is final.
            globalParams.put("sign", component.toolkit.utils.encrypt.MD5.encode("SIGN_SALT_PLACEHOLDER" + body));
            NetHelper.getInstance().newPostRequest().addParams(globalParams).addParam("list", body).setUrl(url).build().send(new NetWorkCallback() {
                @Override
                public void onSuccess(Object o) {
                    parseResponse((String) o);
                }

                public void parseResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonObject = jsonObject.optJSONObject("status");
                        // Success requires status.code to equal 0. A missing status object or any
                        // other code falls through to onFail.
                        if (jsonObject != null && jsonObject.optInt("code", -1) == 0) {
                            JSONObject data = new JSONObject(response).optJSONObject("data");
                            // Defaults to the power already held by the user center and is
                            // replaced by data.current_time when a data object is present. That
                            // value is what onSuccess receives.
                            int powerLeft = BusinessTransfer.$().getUserCenter().getPower();
                            if (data != null) {
                                powerLeft = data.optInt("current_time");
                                BusinessTransfer.$().getUserCenter().updatePower(powerLeft);
                                if (powerLeft <= 0) {
                                    EventDispatcher.getInstance().publish(new Event(51, null));
                                }
                            }
                            callback.onSuccess(0, powerLeft);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Also reached when parsing throws, so every reply that is not a success ends
                    // in onFail with -1 and null.
                    callback.onFail(-1, null);
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                    callback.onFail(-1, null);
                }
            });
        }
    }

    /**
     * 存储本地缓存
     *
     * @param docId  文档id
     */
    private boolean saveLocalCache(String docId, int index, String data) {
        // The cache file name is the MD5 of the file index, so each document and file index pair
        // maps to a single appendable file.
        String key = MD5.encode(String.valueOf(index));
        return FileUtils.writeStringToFile(getCacheDir(docId) + File.separator + key, data, true);
    }


    private static String getCacheDir(String docId) {
        // Returns null for an empty docId. Otherwise it returns the current uid's experience
        // directory with the docId appended as a subdirectory.
        if (TextUtils.isEmpty(docId)) {
            return null;
        }
        return ConfigureCenter.getReadExperienceFilePath(PassportManager.getInstance().getUid()) + File.separator + docId;
    }

}
