/*
 * Lets a web page store key-value strings in the WEB_STORAGE_BRIDGE_PREFERENCES preferences, and
 * text or Base64 image files under the app's files/JSBridge folder. handle finds the action name
 * in action2Method and calls the matching static method by reflection, so every action method has
 * handle's six-parameter signature and the arguments pass straight through. Only getValueByKey and
 * setValueByKey use isReturn to hand back a JSON string; every other reply goes through
 * basisView.onJsCallback with callbackId and responser. Each file and image path goes through
 * resolveBridgeFile, which rejects paths that resolve outside JSBridge. File work is planned as a
 * background step whose return value feeds a main-thread reply step.
 */
package service.web.system.bridge;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.panel.BasisView;

/**
 * Content :本地存储功能的数据桥梁
 */
public class StorageBridge {

    /**
     * Reflective reference to handle itself, with the same parameter list that every action method
     * uses.
     */
    public final static Method HANDLE_METHOD;

    public final static String HANDLE_NAME = "Storage";

    /**
     * 本地存储的相关名称
     */
    public final static String WEB_STORAGE_BRIDGE_PREFERENCES = "WEB_STORAGE_BRIDGE_PREFERENCES";


    /**
     * Maps each action name to its method name and a cached Method. Each entry starts with no
     * cached Method, so the first handle call for an action looks it up.
     */
    private static final Map<String, HandlerMethod> action2Method = new HashMap<String, HandlerMethod>() {
        {

            // Key-value actions backed by shared preferences.
            put("getValueByKey", new HandlerMethod("getValueByKey", null));
            put("setValueByKey", new HandlerMethod("setValueByKey", null));
            put("deleteValueByKey", new HandlerMethod("deleteValueByKey", null));


            // Text-file actions under the JSBridge folder.
            put("setFileByPath", new HandlerMethod("setFileByPath", null));
            put("getFileByPath", new HandlerMethod("getFileByPath", null));
            put("deleteFileByPath", new HandlerMethod("deleteFileByPath", null));


            // Image actions, which store an image as Base64 text in a file under the same folder.
            put("getImageByPath", new HandlerMethod("getImageByPath", null));
            put("setImageByPath", new HandlerMethod("setImageByPath", null));
            put("deleteImageByPath", new HandlerMethod("deleteImageByPath", null));

        }
    };

    static {
        // If the lookup fails, the stack trace is printed and HANDLE_METHOD stays null, so class
        // initialisation still completes.
        Method handleMethod = null;
        try {
            handleMethod = StorageBridge.class.getMethod("handle", String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        HANDLE_METHOD = handleMethod;
    }

    /**
     * 拼接 JSBridge 文件夹下的文件路径，路径超出该文件夹时返回 null
     */
    private static String resolveBridgeFile(BasisView basisView, String path, String name) {
        // Base folder: <files dir>/JSBridge.
        String base = basisView.getWebView().getContext().getFilesDir().getAbsolutePath() + File.separator + "JSBridge";
        // No separator is inserted, so path should begin and end with one. For example, path
        // "/notes/" with name "a.txt" gives ".../files/JSBridge/notes/a.txt".
        String target = base + path + name;
        try {
            // Canonical paths resolve ".." segments and links before the check. For example, path
            // "/../" with name "x" becomes ".../files/x", which is outside the base, so the method
            // returns null.
            String canonicalBase = new File(base).getCanonicalPath();
            String canonicalTarget = new File(target).getCanonicalPath();
            // Appending the separator keeps a sibling folder such as "JSBridgeX" from passing as a
            // prefix match.
            if (canonicalTarget.equals(canonicalBase) || canonicalTarget.startsWith(canonicalBase + File.separator)) {
                // The caller receives the uncanonicalised string, not the canonical one.
                return target;
            }
        } catch (IOException e) {
            // An IOException while resolving is logged, and null is returned just as for a
            // rejected path.
            e.printStackTrace();
        }
        return null;
    }

    public static String handle(String action, boolean isReturn, String callbackId,
                                String responser, JSONObject args, BasisView basisView) throws Exception {
        // An action name missing from the map makes handle return null without calling anything.
        HandlerMethod handlerMethod = action2Method.get(action);
        String result = null;
        if (handlerMethod != null) {
            // The SoftReference can be cleared by the garbage collector, so get() may return null
            // even after an earlier lookup.
            Method type = handlerMethod.method == null ? null : handlerMethod.method.get();
            if (type == null) {
                type = StorageBridge.class.getMethod(handlerMethod.name,
                        String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);

                // Cached so later calls for this action skip getMethod until the reference is
                // cleared.
                handlerMethod.method = new SoftReference<>(type);

            }
            // For methods declared void, invoke returns null, so result stays null. An exception
            // thrown inside an action reaches the caller wrapped in InvocationTargetException.
            result = (String) type.invoke(null, action,
                    isReturn, callbackId, responser, args, basisView);
        }

        return result;
    }


    /**
     * 通过key来取值
     */
    public static String getValueByKey(String action, boolean isReturn, String callbackId,
                                       String responser, JSONObject params, BasisView basisView) {


        String name = params.getString("name");
        // A key that was never stored yields the null default and a "fail" status. A stored "1"
        // yields {"status":"success","value":"1"}.
        String value = SPUtils.getInstance(WEB_STORAGE_BRIDGE_PREFERENCES).getString(name, null);

        JSONObject data = new JSONObject();
        String result = null;
        if (value != null) {
            data.put("status", "success");
            data.put("value", value);


        } else {
            data.put("status", "fail");
        }

        // When isReturn is false the JSON is delivered through onJsCallback and the method returns
        // null. Otherwise the JSON becomes handle's return value.
        if (!isReturn) {
            basisView.onJsCallback(callbackId, responser, data.toJSONString());
        } else {
            result = data.toJSONString();
        }

        return result;
    }

    /**
     * 通过key来存值
     */
    public static String setValueByKey(String action, boolean isReturn, String callbackId,
                                       String responser, JSONObject params, BasisView basisView) {

        String name = params.getString("name");
        String value = params.getString("value");


        // The value is stored without any check, so the status is always "success".
        SPUtils.getInstance(WEB_STORAGE_BRIDGE_PREFERENCES).putString(name, value);

        JSONObject data = new JSONObject();
        data.put("status", "success");


        String result = null;
        if (!isReturn) {
            // With no callbackId there is no one to notify, so nothing is sent.
            if (callbackId == null) {
                return null;
            }
            basisView.onJsCallback(callbackId, responser, data.toJSONString());
        } else {
            result = data.toJSONString();
        }
        return result;
    }


    /**
     * Ignores isReturn: being void, it always makes handle return null, and any reply goes only
     * through the callback.
     */
    public static void deleteValueByKey(String action, boolean isReturn, String callbackId,
                                        String responser, JSONObject params, BasisView basisView) {


        String name = params.getString("name");
        SPUtils.getInstance(WEB_STORAGE_BRIDGE_PREFERENCES).remove(name);


        // The removal has already happened; only the notification is skipped.
        if (callbackId == null) {
            return;
        }

        JSONObject data = new JSONObject();
        data.put("status", "success");
        basisView.onJsCallback(callbackId, responser, data.toJSONString());
    }

    public static void setFileByPath(String action, boolean isReturn, String callbackId,
                                     String responser, JSONObject params, BasisView basisView) {


        // The anonymous runnables capture params, basisView, callbackId and responser from this
        // call. The first step's Boolean return becomes the flag argument of the next step.
        FunctionalThread.getInstance().plan(new ParamRunnable() {
            @Override
            public Object run(Object input) {

                String name = params.getString("name");
                String value = params.getString("value");
                String path = params.getString("path");
                // fastjson's getBooleanValue gives false when "overwrite" is absent, so the
                // inverted third argument below is then true.
                boolean overwrite = params.getBooleanValue("overwrite");




               /*基本路径是/data/data/包名/files/，文件统一放在其下的 JSBridge 文件夹中  */
                String file = resolveBridgeFile(basisView, path, name);
                // A null file short-circuits the write, so a rejected path reports "fail" without
                // touching disk.
                boolean flag = file != null && FileUtils.writeStringToFile(file, value, !overwrite);

                return flag;
            }
        }).onBackground().next(new ParamRunnable<Boolean, Object>() {
            @Override
            public Object run(Boolean flag) {
                // The file has already been written or refused; the reply is simply dropped.
                if (callbackId == null) {
                    return null;
                }

                JSONObject data = new JSONObject();
                // "fail" covers both a rejected path and a failed write.
                data.put("status", flag ? "success" : "fail");
                basisView.onJsCallback(callbackId, responser, data.toJSONString());
                return null;
            }
        }).onMainThread().execute();


    }

    public static void getFileByPath(String action, boolean isReturn, String callbackId,
                                     String responser, JSONObject params, BasisView basisView) {

        FunctionalThread.getInstance().plan(new ParamRunnable() {
            @Override
            public Object run(Object input) {


                String name = params.getString("name");
                String path = params.getString("path");
                String file = resolveBridgeFile(basisView, path, name);
                // A null StringBuilder stands for either a rejected path or a failed read, and
                // both produce "fail".
                StringBuilder value = file != null ? FileUtils.readFileLines(file, "UTF-8") : null;
                return value;
            }
        }).onBackground().next(new ParamRunnable<StringBuilder, Object>() {
            @Override
            public Object run(StringBuilder value) {
                if (callbackId == null) {
                    return null;
                }

                JSONObject data = new JSONObject();
                if (value != null) {
                    data.put("status", "success");
                    // The file contents go back as one string in "value".
                    data.put("value", value.toString());
                } else {
                    data.put("status", "fail");
                }

                basisView.onJsCallback(callbackId, responser, data.toJSONString());
                return null;
            }
        }).onMainThread().execute();
    }


    public static void deleteFileByPath(String action, boolean isReturn, String callbackId,
                                        String responser, JSONObject params, BasisView basisView) {

        FunctionalThread.getInstance().plan(new ParamRunnable() {
            @Override
            public Object run(Object input) {


                String name = params.getString("name");
                String path = params.getString("path");

               /*基本路径是/data/data/包名/files/，文件统一放在其下的 JSBridge 文件夹中  */
                String file = resolveBridgeFile(basisView, path, name);
                // The deletion helper is given the resolved path, and a rejected path skips it.
                boolean flag = file != null && FileUtils.deleteRecursively(file);

                return flag;
            }
        }).onBackground().next(new ParamRunnable<Boolean, Object>() {
            @Override
            public Object run(Boolean flag) {
                if (callbackId == null) {
                    return null;
                }

                JSONObject data = new JSONObject();
                data.put("status", flag ? "success" : "fail");
                basisView.onJsCallback(callbackId, responser, data.toJSONString());
                return null;
            }
        }).onMainThread().execute();


    }


    /**
     * Identical to getFileByPath. It returns the stored Base64 text as is, without decoding it
     * into an image.
     */
    public static void getImageByPath(String action, boolean isReturn, String callbackId,
                                      String responser, JSONObject params, BasisView basisView) {

        FunctionalThread.getInstance().plan(new ParamRunnable() {
            @Override
            public Object run(Object input) {

                String name = params.getString("name");
                String path = params.getString("path");

                String file = resolveBridgeFile(basisView, path, name);
                StringBuilder value = file != null ? FileUtils.readFileLines(file, "UTF-8") : null;
                return value;
            }
        }).onBackground().next(new ParamRunnable<StringBuilder, Object>() {
            @Override
            public Object run(StringBuilder value) {
                if (callbackId == null) {
                    return null;
                }

                JSONObject data = new JSONObject();
                if (value != null) {
                    data.put("status", "success");
                    data.put("value", value.toString());

                } else {
                    data.put("status", "fail");
                }

                basisView.onJsCallback(callbackId, responser, data.toJSONString());
                return null;
            }
        }).onMainThread().execute();
    }

    public static void setImageByPath(String action, boolean isReturn, String callbackId,
                                      String responser, JSONObject params, BasisView basisView) {

        // All parameters are read before the asynchronous load starts, and the callbacks below use
        // these locals.
        String imgName = params.getString("name");
        String imgPath = params.getString("path");

        String src = params.getString("src");

        boolean overwrite = params.getBooleanValue("overwrite");

        // The image at src is loaded as a Bitmap, and the outcome arrives in onResourceReady or
        // onLoadFailed.
        ImageDisplayer.with(App.getInstance().app).load(src).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                //Bitmap 转 byte数组
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 100 whatever the source format, so any
                // transparency is dropped.
                resource.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photo = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text, and those breaks are
                // written to the file.
                String value = Base64.encodeToString(photo, Base64.DEFAULT);


                String file = resolveBridgeFile(basisView, imgPath, imgName);
                // The file is written inside the load callback itself, not in a planned background
                // step.
                boolean flag = file != null && FileUtils.writeStringToFile(file, value, !overwrite);

                if (callbackId == null) {
                    return;
                }

                JSONObject data = new JSONObject();
                data.put("status", flag ? "success" : "fail");


                // The reply is posted to a step scheduled onMainThread rather than sent directly
                // from the load callback.
                FunctionalThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        basisView.onJsCallback(callbackId, responser, data.toJSONString());
                    }
                }).onMainThread().execute();

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load sends "fail" directly, without posting, and no file is written.
                super.onLoadFailed(e, errorDrawable);
                if (callbackId == null) {
                    return;
                }

                JSONObject data = new JSONObject();
                data.put("status", "fail");
                basisView.onJsCallback(callbackId, responser, data.toJSONString());
            }
        });


    }

    /**
     * Identical to deleteFileByPath, applied to image files.
     */
    public static void deleteImageByPath(String action, boolean isReturn, String callbackId,
                                         String responser, JSONObject params, BasisView basisView) {

        FunctionalThread.getInstance().plan(new ParamRunnable() {
            @Override
            public Object run(Object input) {


                String name = params.getString("name");
                String path = params.getString("path");

               /*基本路径是/data/data/包名/files/，文件统一放在其下的 JSBridge 文件夹中  */
                String file = resolveBridgeFile(basisView, path, name);
                boolean flag = file != null && FileUtils.deleteRecursively(file);

                return flag;
            }
        }).onBackground().next(new ParamRunnable<Boolean, Object>() {
            @Override
            public Object run(Boolean flag) {
                if (callbackId == null) {
                    return null;
                }

                JSONObject data = new JSONObject();
                data.put("status", flag ? "success" : "fail");
                basisView.onJsCallback(callbackId, responser, data.toJSONString());
                return null;
            }
        }).onMainThread().execute();
    }

}
