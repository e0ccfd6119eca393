/*
 * Holds the string keys used to put and read Intent extras, so sender and receiver share one
 * spelling; no two constants here have the same value.
 */
package com.calrevan.app.common;

/**
 *  描述: intent获取和传递时用
 */
public final class IntentKey {

    /**
     * Keys are case-sensitive and must match exactly on both sides; reading with a different
     * literal silently returns the extra's default.
     */
    public static final String BindType_WiFi = "BindType_WiFi";
    public static final String WIFI_MAC = "WIFI_MAC";
    public static final String DeviceInfo = "DeviceInfo";
    public static final String DevicePid = "DevicePid";
    public static final String BLE_Device = "BLE_Device";
    public static final String WXLoginInfo = "WXLoginInfo";
    public static final String TXT = "txt";
    /**
     * The string differs from the constant's name, so code that writes or reads this extra must
     * use the constant rather than a literal.
     */
    public static final String VOICE = "image_playing_white";
    public static final String VIDEO = "video";
    public static final String PICTURE = "picture";

    public static final String DESCRIBE = "describe";
    public static final String FirmwareInfo = "FirmwareInfo";

    /**
     * Short lowercase keys such as these can collide with any other extra put under the same
     * literal in one Intent, and the later put overwrites the earlier.
     */
    public static final String COUNT = "count";
    public static final String AMOUNT = "amount";
    public static final String BALANCE = "balance";
    public static final String BALANCE_PAY = "balance_pay";
    public static final String ALI_PAY = "ali_pay";
    public static final String WECHAT_PAY = "wechat_pay";
    public static final String UNION_PAY = "union_pay";
    public static final String VIP = "vip";
    public static final String URL = "url";
    public static final String PATH = "path";
    public static final String REMARK = "remark";
    public static final String Guide_Info_Array = "Guide_Info_Array";
    public static final String TYPE = "type";
    public static final String EditedFilePath = "EditedFilePath";
    public static final String IsEdited = "IsEdited";
    public static final String AudioDraftInfo = "AudioDraftInfo";
    public static final String LrcContent = "LrcContent";
    public static final String RecordWavFilePath = "RecordWavFilePath";

    /**
     * INDEX and POSITION are separate keys, so a value put under one is not found by reading the
     * other.
     */
    public static final String INDEX = "index";

    public static final String POSITION = "position";
    public static final String BgmInfo = "BgmInfo";
    public static final String LrcInfo = "LrcInfo";
    public static final String VoiceEffectInfo = "VoiceEffectInfo";
    public static final String ORDER = "order";
    public static final String PlayStyleYellow = "PlayStyleYellow";
    public static final String ID = "id";
    public static final String AudioConfig = "AudioConfig";
    public static final String STATUS = "status";
    public static final String TIME = "time";
    public static final String OTHER = "other";


    public static final String TOKEN = "token";
    public static final String PHONE = "phone";
    public static final String CODE = "code";

    public static final String NAME = "name";
    public static final String PASSWORD = "password";

    /**
     * The constant is named Gender but its value is lowercase "gender"; only the value matters to
     * the Bundle.
     */
    public static final String Gender = "gender";
    public static final String AGE = "age";
    public static final String CONSTELLATION = "constellation";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String AREA = "area";
    public static final String ADDRESS = "address";

    public static final String SearchContent = "SearchContent";
    public static final String LeftCateTagInfoSearch = "LeftCateTagInfoSearch";
    public static final String CateId = "CateId";
    public static final String LeftCateTagInfoJX = "LeftCateTagInfoJX";
    public static final String LeftCateTagInfoGF = "LeftCateTagInfoGF";
    public static final String VoiceCateIds = "VoiceCateIds";
    public static final String AddMusicToPlayList = "AddMusicToPlayList";

    /**
     * SSID and BSSID are kept as separate keys, each using its upper-case name as the value.
     */
    public static final String SSID = "SSID";

    public static final String BSSID = "BSSID";

    public static final String NotificationInfo = "NotificationInfo";
    public static final String LastActivity = "LastActivity";
    public static final String NeedHideKoudaiInfo = "NeedHideKoudaiInfo";

    /**
     * These keys all carry the KouDai prefix in their values, so they stay distinct from the
     * unprefixed keys such as CateId above.
     */
    public static final String KouDaiCategoryIndex = "KouDaiCategoryIndex";
    public static final String KouDaiCateName = "KouDaiCateName";
    public static final String KouDaiTopCateInfo = "KouDaiTopCateInfo";
    public static final String KouDaiOtherCate = "KouDaiOtherCate";
    public static final String KouDaiCateIdArray = "KouDaiCateIdArray";
    public static final String KouDaiWorkIdArray = "KouDaiWorkIdArray";
    public static final String KouDaiJXInfo = "KouDaiJXInfo";
    public static final String KouDaiMingXing = "KouDaiMingXing";
    public static final String ShowChat = "ShowChat";

}
