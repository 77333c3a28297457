/*
 * Builds every endpoint as a static string prefixed with BASE, which is read once from a system
 * property, with a built-in default, when the class initializes. BASE is not a compile-time
 * constant, so these fields are computed at runtime rather than inlined. The property must
 * therefore be set before the class is first used, and later changes have no effect. Callers
 * finish each address by formatting its %s slot or appending query text.
 */
package cn.com.drabevan.android.common.config;

/**
 * 接口地址。全部建立在同一个服务器地址上：系统属性 autobuy.server（例如测试里的本机替身服务器）。
 * 以 "?" 或 "&" 结尾的地址由调用方接着拼参数；含 %s 的地址先经 String.format 填入 id。
 */
public class HttpURLs {

    /** 服务器地址，不带结尾的 "/" */
    public static final String BASE = System.getProperty("autobuy.server", "http://mrobot.autobuy.example");

    // 账号
    public static final String SESSION = BASE + "/passport/session.do";
    public static final String CONFIRM_PHONE_NUM = BASE + "/passport/checkMobile.do";
    public static final String GET_PHONT_CAPTCHA = BASE + "/passport/sendVCode.do";
    public static final String REGISTER_BY_PHONE = BASE + "/passport/register.do";
    public static final String PCONLINE_SERVICE = BASE + "/passport/terms.html";
    public static final String FEEDBACK = BASE + "/app/feedback.do";
    public static final String GROUPBUY_REPORT = BASE + "/groupbuy/report.do";

    // 启动、广告
    public static final String AD_CONFIG = BASE + "/ad/config.do";
    public static final String LAUNCHER_ADVERT_URL = BASE + "/ad/launcher.do";
    public static final String BANNER_DATA = BASE + "/carlib/banner.do";
    public static final String HOME_AD = BASE + "/carlib/homeAd.do";

    // 预读取
    public static final String BRAND_LIST = BASE + "/carlib/brands.do";
    public static final String URL_CITY_LIST = BASE + "/area/cities.do";
    /**
     * A trailing '?' means parameters are appended directly; e.g. "type=1" gives BASE +
     * "/findcar/options.do?type=1".
     */
    public static final String URL_CARTYPE_LIST = BASE + "/findcar/options.do?";
    public static final String SEARCH_KEYWORDS_LIST = BASE + "/carlib/keywords.do";
    public static final String CAR_MARKET = BASE + "/market/news.do?";

    // 车型库
    public static final String car_serial_list = BASE + "/carlib/serials.do?";
    /**
     * String.format fills the id, and the trailing '&' takes more parameters:
     * format(car_model_list, "12") gives BASE + "/carlib/serial/models.do?serialId=12&".
     */
    public static final String car_model_list = BASE + "/carlib/serial/models.do?serialId=%s&";
    public static final String CAR_MODEL_LIST = BASE + "/carlib/serial/modelList.do?";
    /**
     * Same pattern as above: format with "5" ends in "detail.do?modelId=5&".
     */
    public static final String URL_MODEL_DETAIL = BASE + "/carlib/model/detail.do?modelId=%s&";
    public static final String SEARCH_CARSERIES_LIST = BASE + "/carlib/search.do?";
    public static final String HOT_SALE_LIST = BASE + "/carlib/hotSale.do?";
    public static final String CAR_PHOTOS = BASE + "/carlib/photos.do?";
    public static final String PHOTOS_PARAMS_SELECT = BASE + "/carlib/photoParams.do?";
    public static final String URL_CARSERIES_SUMMARIZE = BASE + "/carlib/serial/summary.html?";
    public static final String URL_CARSERIES_PARAM = BASE + "/carlib/serial/params.do?";
    public static final String URL_CARSERIES_NEWS = BASE + "/carlib/serial/news.do?serialId=%s&";
    public static final String URL_CARSERIES_COMMENT_LIST = BASE + "/carlib/serial/comments.html?serialId=%s&";
    public static final String URL_CARSERIES_COMMENT_DETAIL = BASE + "/carlib/comment/detail.html?commentId=%s&";
    public static final String URL_CARMODEL_SUMMARIZE_15 = BASE + "/carlib/model/summary.html?";
    public static final String URL_CARMODEL_PARAM = BASE + "/carlib/model/params.do?modelIds=%s&";
    /**
     * Unlike its neighbours, this ends at the %s slot with no trailing '&', so anything appended
     * after formatting needs its own separator.
     */
    public static final String URL_CARMODEL_COMMENT = BASE + "/carlib/model/comments.html?modelId=%s";
    public static final String URL_CARMODEL_COMPARE_RESULT = BASE + "/carlib/model/compare.do?";

    // 找车
    public static final String URL_FINDCAR_FILTER = BASE + "/findcar/filter.do?";

    // 优惠、报价
    public static final String URL_DISCOUNT_LIST_15 = BASE + "/price/discounts.do?";
    public static final String URL_DISCOUNT_LIST = BASE + "/price/discountModels.do?";
    public static final String URL_DISCOUNT_DETAIL = BASE + "/price/discount.html?";
    public static final String URL_PRICE_DETAIL = BASE + "/price/dealer.html?";
    public static final String URL_QUERY_LOWPRICE = BASE + "/price/lowPrice.html?";
    public static final String URL_GET_PROMOTION = BASE + "/price/promotion.html?";
    public static final String URL_BARGAIN = BASE + "/price/bargain.html?";
    public static final String URL_CALCHISTORY_MINPPRICE = BASE + "/price/minPrice.do?";

    // 砍价
    public static final String BARGAIN_BY_IM = BASE + "/bargain/im.do";
    public static final String BARGAIN_BY_PHONE = BASE + "/bargain/phone.do";
    public static final String ADD_ORDER = "/bargain/addOrder.do";
    public static final String HOT_MODEL = BASE + "/bargain/model.do?";

    // 经销商
    public static final String DEALER_LIST = BASE + "/dealer/list.do";
    public static final String NEARBY_DEALERT = BASE + "/dealer/nearby.do?";
    public static final String NEARBY_DEALERT_MAIN = BASE + "/dealer/main.html?";
    /**
     * Already carries a query, so further parameters start with '&'; UrlBuilder picks '&' here
     * because the base contains '?'.
     */
    public static final String CAR_DEALER_INFORMATION = BASE + "/dealer/info.html?fmt=html";
    public static final String ATSALE_CARSERIALS = BASE + "/dealer/serials.do?";
    /**
     * Ends with "dealerId=", so the id is concatenated straight on; e.g. "7" gives
     * "...promotions.do?dealerId=7".
     */
    public static final String PROMOTION_DISCOUNT = BASE + "/dealer/promotions.do?dealerId=";
    public static final String PROMOTIONAL_DETAILS = BASE + "/dealer/promotion.html?";
    public static final String BOOKING_DRIVER = BASE + "/dealer/drive.html?";

    // 团购
    public static final String ACTIVITY_LIST_V110 = BASE + "/groupbuy/list.do?";
    /**
     * format(ACTIVITY_DETAIL, "9") ends in "detail.html?id=9&", ready for more parameters.
     */
    public static final String ACTIVITY_DETAIL = BASE + "/groupbuy/detail.html?id=%s&";
    /**
     * Has no '?', so UrlBuilder.url(ACTIVITY_ORDER).param("id", 3) would give
     * ".../groupbuy/order.do?id=3".
     */
    public static final String ACTIVITY_ORDER = BASE + "/groupbuy/order.do";
    public static final String MY_GROUP_BUY = BASE + "/groupbuy/orders.do";

    // 帮我选车
    public static final String HELPCAR_VOTELIST = BASE + "/helpcar/votes.do";
    /**
     * Ends in '/', so whatever is appended becomes a path segment rather than a query.
     */
    public static final String HELPCAR_LOOK = BASE + "/helpcar/vote/";
    public static final String HELPCAR_SENDVOTE = BASE + "/helpcar/send.do";
    public static final String HELPCAR_UPDATESTATE = BASE + "/helpcar/state.do";

    // 资讯、评论
    public static final String INFORMATION_ARTICLE_URL = BASE + "/article/detail.html?id=%s&";
    public static final String INFORMATION_ARTICLE_COMMENT_NUMS_URL = BASE + "/comment/count.do?";
    /**
     * format with "4" ends in "list.do?commentId=4&"; the count endpoint above takes its
     * parameters after '?'.
     */
    public static final String INFORMATION_ARTICLE_COMMENT_LIST = BASE + "/comment/list.do?commentId=%s&";
    public static final String INFORMATION_ARTICLE_COMMENTS_SEND_URL = BASE + "/comment/send.do";
    public static final String INFORMATION_ARTICLE_COMMENTS_SEND_SUPPORT_URL = BASE + "/comment/support.do";

    // 推送、聊天
    public static final String UPLOAD_TAG_URL = BASE + "/push/tags.do";
    public static final String GET_IM_USERS_INFO = BASE + "/im/users.do";
}
