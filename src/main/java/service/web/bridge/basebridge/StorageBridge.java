/*
 * Exposes a key-value store and a sandboxed file store to web pages under the bridge module name
 * "Storage". BridgeHandleHelper looks up each action in the action table and calls the public
 * static method of the same name by reflection. Key-value actions read and write one
 * SharedPreferences file through SPUtils and answer either by return value or by callback. File
 * and image actions resolve every path under a "JSBridge" folder in the app's files directory.
 * Their IO runs on a worker thread, and the JSON result is handed to targetView.onJsCallback on
 * the main thread.
 */
package service.web.bridge.basebridge;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import component.imageload.api.ImageDisplayer;
import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;
import component.toolkit.utils.App;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.system.bridge.HandlerMethod;
import service.web.bridge.helper.BridgeHandleHelper;
import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

public class StorageBridge {

    public static final String HANDLER_NAME = "Storage";

    //config
    private static final String WEB_STORAGE_BRIDGE_PREFERENCES = "WEB_STORAGE_BRIDGE_PREFERENCES";

    //本模块处理方法
    public static final Method HANDLE_METHOD = BridgeHandleHelper.getHandleMethod(StorageBridge.class);

    //本模块Action表
    private static final Map<String, HandlerMethod> action2MethodMap = new HashMap<String, HandlerMethod>() {
        {
            // 模块 storage
            put("setValueByKey", new HandlerMethod("setValueByKey", null));
            put("getValueByKey", new HandlerMethod("getValueByKey", null));
            put("deleteValueByKey", new HandlerMethod("deleteValueByKey", null));
            put("setFileByPath", new HandlerMethod("setFileByPath", null));
            put("getFileByPath", new HandlerMethod("getFileByPath", null));
            put("deleteFileByPath", new HandlerMethod("deleteFileByPath", null));
            put("setImageByPath", new HandlerMethod("setImageByPath", null));
            put("getImageByPath", new HandlerMethod("getImageByPath", null));
            put("deleteImageByPath", new HandlerMethod("deleteImageByPath", null));
        }
    };

    /**
     * 本模块消息处理入口
     */
    public static String handle(String action, boolean returnResult, String callbackId, String callbackFunction, JSONObject paramJson, IBaseBridgeView targetView, IBusinessBridgeViewManager businessBridgeViewManager) {

        // The action table maps each action to a HandlerMethod whose cached Method starts as null,
        // so the helper finds the method by its name on first use. Each name must match a public
        // static method here that takes the six bridge parameters. An unknown action, or a method
        // that returns void, makes this return null.
        return BridgeHandleHelper.handle(StorageBridge.class, action2MethodMap, action, returnResult, callbackId, callbackFunction, paramJson, targetView, businessBridgeViewManager);
    }

    /**
     * 拼接存储文件路径，结果须位于JSBridge目录内，否则返回null
     */
    private static String resolveBridgeFile(IBaseBridgeView targetView, String path, String name) {
        // The path is appended straight after the base folder with no separator added, so the
        // caller supplies the separators. For example, path "/notes/" and name "a.txt" give
        // ".../files/JSBridge/notes/a.txt".
        String base = targetView.getWebView().getContext().getFilesDir().getAbsolutePath() + File.separator + "JSBridge";
        String filePath = base + path + name;
        try {
            String baseCanonical = new File(base).getCanonicalPath();
            // Comparing canonical paths resolves ".." and symlinks first. Path "/../" with name
            // "x" becomes ".../files/x", which does not start with ".../files/JSBridge", so null
            // is returned.
            if (new File(filePath).getCanonicalPath().startsWith(baseCanonical)) {
                return filePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returning null, including after an IOException, makes every file and image action report
        // status "fail" without touching the disk.
        return null;
    }

    //interface function
    public static String setValueByKey(boolean returnResult, String callbackId, String callbackFunction, JSONObject paramJson, IBaseBridgeView targetView, IBusinessBridgeViewManager businessBridgeViewManager) {
        //parse param json
        String name = paramJson.getString("name");
        String value = paramJson.getString("value");

        // fastjson's getString gives null for a missing key, and that null is passed to SPUtils
        // unchanged.
        SPUtils.getInstance(WEB_STORAGE_BRIDGE_PREFERENCES).put(name, value);

        //return json
        JSONObject returnJson = new JSONObject();
        returnJson.put("status", "success");

        //return
        if (returnResult) {
            // With returnResult true the JSON goes back to the caller synchronously; otherwise it
            // is sent through the view callback and the method returns null.
            return returnJson.toJSONString();
        } else {
            targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
        }
        return null;
    }

    public static String getValueByKey(boolean returnResult, String callbackId, String callbackFunction, JSONObject paramJson, IBaseBridgeView targetView, IBusinessBridgeViewManager businessBridgeViewManager) {
        //parse param json
        String name = paramJson.getString("name");

        // The null default separates a missing key from a stored value, so an absent key yields
        // status "fail" with no "value" field.
        String value = SPUtils.getInstance(WEB_STORAGE_BRIDGE_PREFERENCES).getString(name, null);

        //return json
        JSONObject returnJson = new JSONObject();

        if (value != null) {
            returnJson.put("status", "success");
            returnJson.put("value", value);
        } else {
            returnJson.put("status", "fail");
        }

        //return
        if (returnResult) {
            return returnJson.toJSONString();
        } else {
            targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
        }
        return null;
    }

    public static void deleteValueByKey(boolean returnResult, String callbackId, String callbackFunction, JSONObject paramJson, IBaseBridgeView targetView, IBusinessBridgeViewManager businessBridgeViewManager) {
        //parse param json
        String name = paramJson.getString("name");

        // This method answers only through the callback, whatever returnResult is. Because it
        // returns void, the dispatcher returns null to the caller.
        SPUtils.getInstance(WEB_STORAGE_BRIDGE_PREFERENCES).remove(name);

        //return json
        JSONObject returnJson = new JSONObject();
        returnJson.put("status", "success");

        //return
        targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
    }

    public static void setFileByPath(final boolean returnResult, final String callbackId, final String callbackFunction, final JSONObject paramJson, final IBaseBridgeView targetView, final IBusinessBridgeViewManager businessBridgeViewManager) {
        // The first stage runs on an IO thread, and its return value becomes the parameter of the
        // second stage, which runs on the main thread. That is why the second stage is typed on
        // Boolean.
        FunctionalThread.start().then(new ParamRunnable() {
            @Override
            public Object run(Object p) {
                //parse param json
                String name = paramJson.getString("name");
                String path = paramJson.getString("path");
                String value = paramJson.getString("value");
                // getBooleanValue reads a missing "overwrite" as false. The inverse of this flag
                // is what gets passed to FileUtils.writeFile.
                boolean overwrite = paramJson.getBooleanValue("overwrite");

                String file = resolveBridgeFile(targetView, path, name);
                // The && stops early, so a path rejected by resolveBridgeFile gives false and
                // nothing is written.
                return file != null && FileUtils.writeFile(file, value, !overwrite);
            }
        }).onIoThread().then(new ParamRunnable<Boolean, Object>() {
            @Override
            public Object run(Boolean p) {
                //return json
                JSONObject returnJson = new JSONObject();
                returnJson.put("status", p ? "success" : "fail");

                //return
                targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
                return null;
            }
        }).onMainThread().execute();
    }

    public static void getFileByPath(final boolean returnResult, final String callbackId, final String callbackFunction, final JSONObject paramJson, final IBaseBridgeView targetView, final IBusinessBridgeViewManager businessBridgeViewManager) {
        FunctionalThread.start().then(new ParamRunnable() {
            @Override
            public Object run(Object p) {
                //parse param json
                String name = paramJson.getString("name");
                String path = paramJson.getString("path");

                String file = resolveBridgeFile(targetView, path, name);
                // An unresolved path yields null without reading anything. The main-thread stage
                // turns a null result into status "fail" and a non-null result into its text.
                return file != null ? FileUtils.readFile(file, "UTF-8") : null;
            }
        }).onIoThread().then(new ParamRunnable<StringBuilder, Object>() {
            @Override
            public Object run(StringBuilder p) {
                //return json
                JSONObject returnJson = new JSONObject();

                if (p != null) {
                    returnJson.put("status", "success");
                    returnJson.put("value", p.toString());
                } else {
                    returnJson.put("status", "fail");
                }

                //return
                targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
                return null;
            }
        }).onMainThread().execute();
    }

    public static void deleteFileByPath(final boolean returnResult, final String callbackId, final String callbackFunction, final JSONObject paramJson, final IBaseBridgeView targetView, final IBusinessBridgeViewManager businessBridgeViewManager) {
        FunctionalThread.start().then(new ParamRunnable() {
            @Override
            public Object run(Object p) {
                //parse param json
                String name = paramJson.getString("name");
                String path = paramJson.getString("path");

                String file = resolveBridgeFile(targetView, path, name);
                // As with writes, a path that escapes the sandbox reports false instead of
                // deleting anything.
                return file != null && FileUtils.deleteFile(file);
            }
        }).onIoThread().then(new ParamRunnable<Boolean, Object>() {
            @Override
            public Object run(Boolean p) {
                //return json
                JSONObject returnJson = new JSONObject();
                returnJson.put("status", p ? "success" : "fail");

                //return
                targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
                return null;
            }
        }).onMainThread().execute();
    }

    public static void setImageByPath(boolean returnResult, final String callbackId, final String callbackFunction, JSONObject paramJson, final IBaseBridgeView targetView, IBusinessBridgeViewManager businessBridgeViewManager) {
        //parse param json
        final String name = paramJson.getString("name");
        final String path = paramJson.getString("path");
        String src = paramJson.getString("src");
        final boolean overwrite = paramJson.getBooleanValue("overwrite");

        // The image is loaded through the image loader with the application context and delivered
        // as a Bitmap to the callbacks below. Path and sandbox checks happen only after loading
        // succeeds.
        ImageDisplayer.with(App.getInstance().appContext).load(src).asBitmap().into(new SimpleTarget<Bitmap>() {
            @TargetApi(8)
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                //bitmap → byte
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as JPEG at quality 100, so any transparency is lost. It
                // is then stored as Base64 text rather than raw bytes.
                resource.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                byte[] bytes = outStream.toByteArray();

                String file = resolveBridgeFile(targetView, path, name);
                final boolean result = file != null && FileUtils.writeFile(file, Base64.encodeToString(bytes, Base64.DEFAULT), !overwrite);

                //return json
                final JSONObject returnJson = new JSONObject();
                returnJson.put("status", result ? "success" : "fail");

                //return
                FunctionalThread.start().post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is posted to the main thread, so the web view callback does
                        // not depend on which thread delivered the bitmap.
                        targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
                    }
                }).onMainThread().execute();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                //return json
                JSONObject returnJson = new JSONObject();
                // A failed load reports "fail" at once, and no file is created.
                returnJson.put("status", "fail");

                //return
                targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
            }
        });
    }

    public static void getImageByPath(final boolean returnResult, final String callbackId, final String callbackFunction, final JSONObject paramJson, final IBaseBridgeView targetView, final IBusinessBridgeViewManager businessBridgeViewManager) {
        FunctionalThread.start().then(new ParamRunnable() {
            @Override
            public Object run(Object p) {
                //parse param json
                String name = paramJson.getString("name");
                String path = paramJson.getString("path");

                String file = resolveBridgeFile(targetView, path, name);
                // The Base64 text written by setImageByPath is returned as-is, not decoded, so the
                // page receives the encoded JPEG string.
                return file != null ? FileUtils.readFile(file, "UTF-8") : null;
            }
        }).onIoThread().then(new ParamRunnable<StringBuilder, Object>() {
            @Override
            public Object run(StringBuilder p) {
                //return json
                JSONObject returnJson = new JSONObject();

                if (p != null) {
                    returnJson.put("status", "success");
                    returnJson.put("value", p.toString());
                } else {
                    returnJson.put("status", "fail");
                }

                targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
                return null;
            }
        }).onMainThread().execute();
    }

    public static void deleteImageByPath(boolean returnResult, final String callbackId, final String callbackFunction, final JSONObject paramJson, final IBaseBridgeView targetView, final IBusinessBridgeViewManager businessBridgeViewManager) {

        FunctionalThread.start().then(new ParamRunnable() {
            @Override
            public Object run(Object p) {
                //parse param json
                String name = paramJson.getString("name");
                String path = paramJson.getString("path");

                String file = resolveBridgeFile(targetView, path, name);
                // Images are plain files under the same sandbox, so deletion follows the same
                // steps as deleteFileByPath.
                return file != null && FileUtils.deleteFile(file);
            }
        }).onIoThread().then(new ParamRunnable<Boolean, Object>() {
            @Override
            public Object run(Boolean p) {
                //return json
                JSONObject returnJson = new JSONObject();
                returnJson.put("status", p ? "success" : "fail");

                //return
                targetView.onJsCallback(callbackId, callbackFunction, returnJson.toJSONString());
                return null;
            }
        }).onMainThread().execute();
    }
}
