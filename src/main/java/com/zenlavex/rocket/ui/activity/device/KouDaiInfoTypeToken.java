/*
 * Captures the generic type BaseObjJson<KouDaiInfo> at runtime so Gson can deserialize wrapped
 * responses.
 */
package com.zenlavex.rocket.ui.activity.device;

import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.KouDaiInfo;
import com.google.gson.reflect.TypeToken;

class KouDaiInfoTypeToken extends TypeToken<BaseObjJson<KouDaiInfo>> {
}
