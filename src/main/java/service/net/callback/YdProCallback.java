/*
 * Base network callback that checks a parsed model and reports either a business result or a coded
 * YdProException. onSuccess casts the raw result to T. A null model means JSON parsing failed
 * (code 103), and a status with a non-zero code fails with that code and message. A missing status
 * or code 0 reaches onResult. onFail maps socket and connect timeouts to 101, HTTP, unknown-host
 * and connect errors to 100, and NetWorkException to 102, leaves other exceptions unchanged, then
 * calls onError.
 */
package service.net.callback;

import component.net.callback.NetWorkCallback;
import component.net.exception.NetWorkException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.conn.ConnectTimeoutException;

import service.net.exception.YdProException;
import service.net.model.BaseModel;

public abstract class YdProCallback<T extends BaseModel> extends NetWorkCallback {

    @Override
    public void onSuccess(Object result) {
        handleModel((T) result);
    }

    public void handleModel(T model) {
        // The parent is notified first for every model, including null ones that are later
        // reported as failures.
        super.onSuccess(model);

        if (model == null) {
            //结果为空代表解析json出错
            onFail(new YdProException(103, "解析出错"));
        } else {
            //解析成功判断状态码
            BaseModel.Status status = model.getStatus();
            if (status != null && status.getCode() != 0) {
                //返回code不为0错误的情况
                onFail(new YdProException(status.getCode(), status.getMsg()));
            } else {
                //返回正确业务
                onResult(model);
            }
        }
    }

    @Override
    public void onFail(Exception e) {
        super.onFail(e);
        e.printStackTrace();
        if (e instanceof SocketTimeoutException) {
            e = new YdProException(101, "网络连接超时");
        } else if (e instanceof ConnectTimeoutException) {
            e = new YdProException(101, "网络连接超时");
        } else if (e instanceof HttpException
                || e instanceof UnknownHostException
                || e instanceof ConnectException) {
            e = new YdProException(100, "网络异常");
        } else if (e instanceof NetWorkException) {
            e = new YdProException(102, "服务器异常");
        }

        onError(e);
    }

    /**
     * 具体业务,详见BaseModel
     * 当code为0的时候可认定业务正确返回，否则错误返回不会回调到此方法
     *
     * @param t 泛型对象
     */
    public abstract void onResult(T t);


    /**
     * 网络异常，业务异常统一回调方法
     *
     * @param e
     */
    public abstract void onError(Exception e);

}
