/*
 * Results are sent back to the page's JavaScript by wrapping them in a JSONObject and loading a
 * javascript: URL through the web interface. Each success overload stores its value under "data"
 * and hands off to one shared routing step. The failure path builds its own payload and always
 * calls the named function.
 */
package com.obteto.sdk.web

import org.json.JSONException
import org.json.JSONObject

/**
 * 回调给Js 的实现类
 */
class ResponseCallback(private val webInterface: PmpdSdkBridge.WebInterface) {

    /**
     * Each overload differs only in the value type stored under "data"; a nested JSONObject stays
     * an object inside the payload.
     */
    fun responseSuccess(funName: String, data: JSONObject) {
        val res = JSONObject()
        try {
            res.put("data", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        commonResponseSuccess(funName, res)
    }

    fun responseSuccess(funName: String, data: String) {
        val res = JSONObject()
        try {
            res.put("data", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        commonResponseSuccess(funName, res)
    }

    fun responseSuccess(funName: String, data: Boolean) {
        val res = JSONObject()
        try {
            res.put("data", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        commonResponseSuccess(funName, res)
    }

    fun responseSuccess(funName: String, data: Int) {
        val res = JSONObject()
        try {
            res.put("data", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        commonResponseSuccess(funName, res)
    }

    fun responseSuccess(funName: String, data: Long) {
        val res = JSONObject()
        try {
            res.put("data", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        commonResponseSuccess(funName, res)
    }

    /**
     * Only these two names get success/msg flags and are called by name. For example,
     * responseSuccess("responseDevicesInfo", 3) calls responseDevicesInfo with a payload holding
     * data 3, success true and msg "Success". The JS function receives a quoted JSON string, not
     * an object.
     */
    private fun commonResponseSuccess(funName: String, res: JSONObject) {
        if (funName == "responseDevicesInfo" || funName == "responseDeviceConnectStatus") {
            // 手动添加成功标志到 JSONObject
            //添加到 Success 属性中
            try {
                res.put("success", true)
                res.put("msg", "Success")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // 以转义后的字符串字面量传给 Js，避免内容中的引号破坏脚本
            webInterface.loadUrl("javascript:$funName(${JSONObject.quote(res.toString())})")
        } else {
            // Every other funName is dropped, and the bare {"data": ...} payload goes to show().
            webInterface.loadUrl("javascript:show(${JSONObject.quote(res.toString())})")
        }
    }

    /**
     * Unlike success, failure is always routed to funName itself, with data set to an empty
     * string.
     */
    fun responseFailed(funName: String, msg: String) {
        // 手动添加失败标志到 JSONObject
        // 添加到 Success 属性中
        val res = JSONObject()
        try {
            res.put("success", false)
            res.put("data", "")
            res.put("msg", msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        webInterface.loadUrl("javascript:$funName(${JSONObject.quote(res.toString())})")
    }
}
