/*
 * Holds shared constants with no behaviour: string keys and action names, database table names,
 * upload folder names, integer and byte type codes, and UDP socket settings. Other classes read
 * these fields directly, so the string values, not the field names, are what get stored, sent or
 * compared. Renaming a field changes only code, but changing a value stops it matching anything
 * written under the old one. Several groups of int codes reuse the same small numbers, so a code
 * has meaning only inside its own group.
 */
package org.selrivo.util;

public class Macro {



    /**
     * Table names; a changed value points any query built from it at a different table.
     */
    public static final String db_table_menu_def = "tb_menu_def";
    public static final String db_table_menu_temp = "tb_menu_temp";
    /**
     * A dotted action string; whatever sends it and whatever listens for it must use this same
     * value.
     */
    public static final String RecvMoneyChangeInfoAction = "com.star.mengxiang.recvmoneychangeinfo.action";
    public static final String KEY_NEW_ACTION = "pref_key_new_action";
    public static final String KEY_MXH_ROUTER_MAC_ADDR = "mxh_router_mac_addr";
    public static final String KEY_MXH_MDC_TRADE_INFO = "mxh_mdc_trade_info";
    public static final String KEY_MXH_MDC_TRADE_INCREASE = "mxh_mdc_trade_increase";
    public static final String KEY_MXH_GETUI_CID = "mxh_getui_cid";
    public static final String KEY_MXH_FRIEND_REPORT_REASONS = "mxh_friend_report_reasons";
    public static final String KEY_MXH_ACTION_REFUSE_INTEGRAL = "mxh_action_refuse_integral";
    public static final String KEY_MXH_FILE_CHOOSER_TYPE = "mxh_file_chooser_type";
    public static final String KEY_MXH_FundProject_CancelIntegral = "mxh_fundproject_cancelintegral";
    /**
     * Several values from here on keep camel-case parts such as personEarnInfo; string keys
     * compare case-sensitively, so they must be reproduced exactly.
     */
    public static final String KEY_MXH_BAO_personEarnInfo = "mxh_bao_personEarnInfo";
    public static final String KEY_MXH_BAO_personAssetInfo = "mxh_bao_personAssetInfo";
    public static final String KEY_MXH_BAO_noticeInfo = "mxh_bao_noticeInfo";
    /**
     * The name says FUND_TYPE, but the value carries the mxh_bao_ prefix like its neighbours; only
     * the value matters at runtime.
     */
    public static final String KEY_MXH_FUND_TYPE = "mxh_bao_fund_type";
    public static final String KEY_MXH_BAO_sysCurEarnInfo = "mxh_bao_sysCurEarnInfo";
    public static final String KEY_MXH_VALID_UPGRADE_VERSION = "mxh_valid_upgrade_version";

    public static final String KEY_MXH_BAO_sysSevenAverLog = "mxh_bao_sysSevenAverLog";
    public static final String KEY_MXH_USER_NEW_TASK_FIRST_SHOW = "mxh_user_task_activity_first_show";
    public static final String KEY_MXH_MXG_TRADE_INFO = "mxh_mxg_trade_info";
    public static final String KEY_MXH_MXG_TRADE_INCREASE = "mxh_mxg_trade_increase";
    public static final String KEY_MXH_SP_MEMBER_REMAIN_TIMES = "mxh_sp_member_remaintimes";
    public static final String KEY_MXH_SP_MEMBER_ADDR = "mxh_sp_member_addr";
    public static final String KEY_MXH_SP_IS_VALID_TRANS = "mxh_sp_is_valid_trans";

    /**
     * The mxh_sp_ group of keys continues here; all of them share that prefix and differ only in
     * the suffix.
     */
    public static final String KEY_MXH_SP_HB_ACTION_STR = "mxh_sp_hb_action_str";
    public static final String KEY_MXH_SP_TRANS_DELAY = "mxh_sp_trans_delay";
    public static final String KEY_MXH_SP_TRANS_INTERVAL = "mxh_sp_trans_interval";
    public static final String KEY_MXH_SP_AUDIO_LOCK = "mxh_sp_audio_lock";
    public static final String KEY_MXH_SP_BLACK_DELAY = "mxh_sp_black_delay";

    public static final String KEY_MXH_SP_CHATTING_ONRESUME = "mxh_sp_chatting_onresume";

    public static final String KEY_MXH_SP_CHAT_MUTETIME = "mxh_sp_chat_muteTime";
    public static final String KEY_MXH_SP_CHAT_MUTETERM = "mxh_sp_chat_muteTerm";
    public static final String KEY_MXH_SP_CHAT_BGCOLOR = "mxh_sp_chat_bgcolor";
    public static final String KEY_MXH_SP_CHAT_TIMES = "mxh_sp_chat_times";
    public static final String KEY_MXH_SP_CHAT_LEVEL = "mxh_sp_chat_level";
    public static final String KEY_MXH_SP_CHAT_ISMORE = "mxh_sp_chat_ismore";
    public static final String KEY_MXH_SP_CHAT_REPORTS = "mxh_sp_chat_reports";
    public static final String KEY_MXH_SP_CHAT_ALIAS = "mxh_sp_chat_alias";

    public static final String KEY_MXH_SP_CHAT_MUTESTATUS = "mxh_sp_chat_muteStatus";


    /**
     * A prefix rather than a whole key: it ends in an underscore, so a full key is this prefix
     * plus some suffix, and its mxh_sp_ start puts those keys in the same group as the ones above.
     */
    public static final String ALIAS_PREFIX_SUOPING = "mxh_sp_alias_";

    /**
     * Upload path values are single segments with no slashes.
     */
    public static final String UPLOAD_PATH_FUND_IMG = "newfundimg";
    public static final String UPLOAD_PATH_BAONOTICE = "baonotice";
    public static final String UPLOAD_PATH_FUND_VOICE = "newfundvoice";
    public static final String UPLOAD_PATH_KUANGJI_GOODS="tablet_goods";

    /**
     * A count of 9 kept in one place.
     */
    public static final int SIZE_DYNAMIC_FILE = 9;

    public static final String SCHEME_FUND_PROJECT = "goto_fundproject";

    /**
     * Action types numbered 1 through 10 with no gaps; TYPE_ACTION_PRODUCT below takes 0, so all
     * eleven values are distinct.
     */
    public static final int TYPE_ACTION_DYNAMIC = 1;
    public static final int TYPE_ACTION_FENXIANG = 2;
    public static final int TYPE_ACTION_TINGHEKAN = 3;
    public static final int TYPE_ACTION_XUETANG = 4;
    public static final int TYPE_ACTION_SHOP = 5;
    public static final int TYPE_ACTION_WAKUANG = 6;
    public static final int TYPE_ACTION_MXH = 7;
    public static final int TYPE_ACTION_RESEARCH = 8;
    public static final int TYPE_ACTION_HONGBAO = 9;
    public static final int TYPE_ACTION_FUNDPROJECT = 10;
    
    
    public static final int TYPE_ACTION_PRODUCT = 0;


    /**
     * Shares the value 0 with TYPE_ACTION_PRODUCT and other groups; each group is its own code
     * space.
     */
    public static final int REQUEST_TYPE_MONEY = 0;

    /**
     * Byte-typed codes 0 and 1, unlike the int groups around them.
     */
    public static final byte TYPE_CUSROMT_SETTING_CIRCLE_AUTH = 0;
    public static final byte TYPE_CUSROMT_SETTING_REPORT = 0x01;

    /**
     * A consecutive run from 0x00 to 0x06, so a new entry would take 0x07.
     */
    public static final int TYPE_GEN_L_ATTRACTION_LOG = 0x00;
    public static final int TYPE_GEN_L_CHECKIN_ACTION = 0x01;

    public static final int TYPE_GEN_L_CHECKIN_ACTION_ITEM = 0x02;

    public static final int TYPE_GEN_L_NEW_FUND_PROJECT = 0x03;

    public static final int TYPE_GEN_L_CREATE_FUND_PROJECT = 0x04;

    public static final int TYPE_GEN_L_MY_FUND_PROJECT = 0x05;

    public static final int TYPE_GEN_L_MY_JINGYAN = 0x06;

    /**
     * Also 0x00, the same as TYPE_GEN_L_ATTRACTION_LOG, so chat codes and the TYPE_GEN_L_ codes
     * above must not be compared with each other.
     */
    public static final int TYPE_GEN_CHAT_L_CHECKIN = 0x00;

    /**
     * 49527 lies in the dynamic port range 49152 to 65535, away from registered service ports.
     */
    public static final int PORT_UDP_SOCKET = 49527;
    /**
     * Java socket timeouts are counted in milliseconds; read that way, 300000 is five minutes.
     */
    public static final int TIMEOUT_UDP_SOCKET = 300000;


    /**
     * Three position codes: 0 for top, 1 for middle and 2 for bottom items.
     */
    public static final int TYPE_ITEM_TOP = 0;
    public static final int TYPE_ITEM_MIDDLE = 1;
    public static final int TYPE_ITEM_BOTTOM = 2;
}
