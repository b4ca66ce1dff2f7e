/*
 * Adapts the passport account layer to two IPassport interfaces. Read-only account fields are
 * delegated to PassportManager, while login and logout also keep the BDUSS common network header
 * in step and publish app events. On login success a chain of background tasks reports fixed user
 * tasks, refreshes user energy and reading time, then broadcasts event 200. Event 1 and the
 * caller's callback follow straight after the chain is started. getPhotoUrl fetches the portrait
 * and adds a cache-busting parameter.
 */
package com.baidu.eldara.base.serviceimpl;

import business.interfaces.BusinessTransfer;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;

import component.event.Event;
import component.event.EventDispatcher;
import component.net.NetHelper;
import component.passport.PassUtil;
import component.passport.PassportManager;
import component.thread.FunctionalThread;
import component.toolkit.utils.LogUtils;

import java.util.Date;

import service.extension.interfaces.IPassport;
import service.usertask.data.model.TaskResultEntity;
import service.usertask.presentation.callback.DoTaskRequestCallback;
import service.usertask.presentation.manager.UserTaskManager;

import uniform.custom.utils.YdProToastUtils;

import eldara.business.usercenter.myinfo.data.model.UserInfoEntity;
import eldara.business.usercenter.myinfo.data.model.UserInfoResult;
import eldara.business.usercenter.myinfo.data.net.RestApiImpl;
import eldara.business.usercenter.myinfo.data.repository.UserCenterDataSource;
import eldara.business.usercenter.myinfo.data.repository.UserCenterRepository;
import eldara.business.usercenter.myinfo.data.repository.source.UserCenterCloudDataSource;

public class PassportImpl implements IPassport, service.interfaces.IPassport {

    private static final  String TAG = "PassportImpl";

    /**
     * Holds the listener from the most recent login call; each call replaces it.
     */
    private PassUtil.OnLoginListener loginListener;

    @Override
    public String getUid() {
        return PassportManager.getInstance().getUid();
    }

    @Override
    public String getBduss() {
        return PassportManager.getInstance().getBduss();
    }

    @Override
    public String getName() {
        return PassportManager.getInstance().getDisplayName();
    }

    @Override
    public String getPhone() {
        return PassportManager.getInstance().getPhone();
    }

    @Override
    public String getEmail() {
        return PassportManager.getInstance().getEmail();
    }

    @Override
    public String getUserName() {
        return PassportManager.getInstance().getUsername();
    }

    @Override
    public boolean isLogin() {
        return PassportManager.getInstance().isLogin();
    }

    /**
     * Order matters: end the session, blank the BDUSS header so later requests carry no session,
     * then publish event 2.
     */
    @Override
    public void logout() {
        PassportManager.getInstance().logout();
        NetHelper.getInstance().setCommonHeader("BDUSS", "");
        // 登出事件
        EventDispatcher.getInstance().publish(new Event(2, null));
    }

    @Override
    public void login(final LoginCallBack callBack) {
        loginListener = new PassUtil.OnLoginListener() {
            @Override
            public void onLoginSuccess() {
                // 登录后更新一下common头
                String newBduss = PassportManager.getInstance().getBduss();
                // Reads the new BDUSS after login so network requests from now on carry the
                // session.
                NetHelper.getInstance().setCommonHeader("BDUSS", newBduss);
                // 登录成功任务
                FunctionalThread.getInstance().plan(new Runnable() {
                    @Override
                    public void run() {
                        // Reports a fixed task id; device power is cleared through the user center
                        // only when the report succeeds.
                        UserTaskManager.getInstance().doTaskRequest("16661ed9ad51f01dc281f105", false, true, new DoTaskRequestCallback() {
                            @Override
                            public void onDoTaskRequestSuccess(String taskId, TaskResultEntity taskResultEntity) {
                                BusinessTransfer.$().getUserCenter().cleanDevicePower();
                            }

                            @Override
                            public void onDoTaskRequestFail(String taskId, int failCode, Exception ex) {

                            }
                        });
                        }
                    }).next().plan(new Runnable() {
                    @Override
                    public void run() {
                        // Reported with no callback, so its outcome goes unseen here.
                        UserTaskManager.getInstance().doTaskRequest("cd1755270722192e4536f605",false,true, null);
                    }
                }).next().plan(new Runnable() {
                    @Override
                    public void run() {
                        UserTaskManager.getInstance().doTaskRequest("57270722192e45361066f505",false,true, null);
                    }
                }).next().plan(new Runnable() {
                    // 同步用户信息并且广播同步完成
                    @Override
                    public void run() {
                        // Builds the repository chain per call, from RestApiImpl through the cloud
                        // data source.
                        UserCenterCloudDataSource cloudDataSource = new UserCenterCloudDataSource(new RestApiImpl());
                        UserCenterRepository repository = new UserCenterRepository(cloudDataSource);
                        repository.getUserInfo(new UserCenterDataSource.GetUserInfoCallback() {
                            @Override
                            public void onGetUserInfoSuccess(UserInfoResult result) {
                                // A null result or entity skips both the update and event 200; an
                                // exception while updating is printed and also skips the event.
                                if(result != null && result.userInfoEntity != null) {
                                    try {
                                        final UserInfoEntity userDetail = result.userInfoEntity;
                                        int currentDevicePower = userDetail.energy;
                                        int todaySumReadTime = userDetail.sumReadTime;
                                        BusinessTransfer.$().getUserCenter().updatePower(currentDevicePower);
                                        BusinessTransfer.$().getUserCenter().updateSumReadTime(todaySumReadTime);
                                        EventDispatcher.getInstance().publish(new Event(200, null));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onGetUserInfoFail(Exception e) {
                                // Event 200 is published on failure too, so listeners waiting for
                                // the sync are released without fresh data.
                                EventDispatcher.getInstance().publish(new Event(200, null));
                            }
                        });
                    }
                }).next().execute();

                // 登录事件
                EventDispatcher.getInstance().publish(new Event(1, null));
                // Event 1 is published whether or not a callback was given; the callback is
                // optional.
                if (callBack != null) {
                    LogUtils.debug(TAG,"---onLoginSuccess");
                    callBack.onLoginSuccess();
                }
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
                if (callBack != null) {
                    // -301 shows the cancel toast and any other code the failure toast; with a
                    // null callBack no toast is shown at all.
                    if (errorCode == -301) {
                        YdProToastUtils.showToast("登录取消");
                    } else {
                        YdProToastUtils.showToast("登录失败");
                    }
                    callBack.onLoginFail(errorCode, errorMsg);
                }
            }
        };
        PassportManager.getInstance().login(loginListener);
    }

    @Override
    public void login() {
        // With no callback, results surface only through the published events and the header
        // update.
        login(null);
    }

    /**
     * No device risk (zid) SDK is in this build, so no zid is given and none is sent.
     */
    @Override
    public String getZid(String url, int eventId) {
        return null;
    }

    @Override
    public void gotoAccountManagerPage() {
        PassportManager.getInstance().loadAccountCenter();
    }

    @Override
    public void getPhotoUrl(GetUserPhotoCallBack callBack) {
        // The callback receives nothing on start, on finish or on an expired session.
        PassportManager.getInstance().fetchUserInfo(new GetUserInfoCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(GetUserInfoResult getUserInfoResult) {
                Date nowTime = new Date();
                // Appends the current time in milliseconds as cdnversion, so each call yields a
                // different URL.
                String photoUrl = getUserInfoResult.portrait +"?cdnversion="+String.valueOf(nowTime.getTime());
                if (callBack != null) {
                    callBack.onGetUserPhotoSuccess(photoUrl);
                }
            }

            @Override
            public void onBdussExpired(GetUserInfoResult getUserInfoResult) {

            }

            @Override
            public void onFailure(GetUserInfoResult getUserInfoResult) {
                // A null result on failure skips the callback.
                if (callBack != null && getUserInfoResult != null) {
                    callBack.onGetUserPhotoFail(getUserInfoResult.toString());

                }
            }

            @Override
            public void onFinish() {

            }
        });
    }


}
