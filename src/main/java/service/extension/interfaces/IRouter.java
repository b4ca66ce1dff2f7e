/*
 * Declares the "router" service that BaseWebActivity.exeRoute looks up to open a URL.
 */
package service.extension.interfaces;

import android.content.Context;

import java.io.Serializable;

public interface IRouter extends Serializable{

    static final String SERVICE_IMPL_ROUTER = "router";

    void route(Context context, String url);
}
