/*
 * Turns navigation requests into explicit Intents: each public static method targets one activity
 * class, copies its arguments into extras under fixed string keys, and hands the Intent to
 * IntentUtils.startActivity with the calling activity. The key strings written here are the
 * contract with each target screen, and they are not uniform across targets: the car series page
 * gets "carSerialId", while the car model page gets "carSeriesId". A renamed key must therefore
 * change on both sides. checkActivity is the shared guard that rejects a null caller, and only
 * some methods run it.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.drabevan.android.browser.bean.Comment;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelActivity;
import cn.com.drabevan.android.browser.module.carlib.carphotos.CarPhotoActivity;
import cn.com.drabevan.android.browser.module.carlib.carphotos.ImageShowActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesCommentDetailActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.Terminal;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.comments.CommentsActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.comments.WriteCommentsActivity;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.StringUtils;

import java.util.ArrayList;

/**
 * 该类统一管理页面间的跳转及所传递的数据,
 * <p/>
 * 例如 ArticleActivity - jump2ArticleActivity(Activity activity, xx, xx, xx);
 */
public class JumpUtils {

    /**
     * 发帖跳转
     */
    public static void jump2LifecircleSendPostsActivity(Activity activity, String fileName, String type, int from) {
        checkActivity(activity);
    }

    /**
     * Throws IllegalArgumentException for a null activity before any Intent is built, since the
     * Intent needs the activity as its package context.
     */
    private static void checkActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("JUMP EXCEPTION:activity is null");
        }
    }

    /**
     * 进入车系页
     *
     * @param activity
     * @param carser_id
     * @param carser_name
     * @param carser_logo
     * @param carser_kind
     * @param carser_price_range
     */
    public static void jump2CarseriesActivity(Activity activity, String carser_id, String carser_name, String carser_logo, String carser_kind, String carser_price_range) {
        // The id and name go under "carSerialId" and "carSerialName", while logo, kind and price
        // range use their parameter names as keys; a null String is stored as a null extra.
        Intent intent = new Intent(activity, CarSeriesActivity.class);
        intent.putExtra("carSerialId", carser_id);
        intent.putExtra("carSerialName", carser_name);
        intent.putExtra("carser_logo", carser_logo);
        intent.putExtra("carser_kind", carser_kind);
        intent.putExtra("carser_price_range", carser_price_range);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 进入车型页
     *
     * @param activity
     * @param carser_id
     * @param carser_name
     * @param carModelId
     * @param carModelTitle
     */
    public static void jump2CarModelActivity(Activity activity, String carser_id, String carser_name, String carModelId, String carModelTitle) {
        // The same series values as the series page, but under "carSeriesId" and "carSeriesName",
        // so code reading these extras must use the key of its own screen.
        Intent intent = new Intent(activity, CarModelActivity.class);
        intent.putExtra("carSeriesId", carser_id);
        intent.putExtra("carSeriesName", carser_name);
        intent.putExtra("carModelId", carModelId);
        intent.putExtra("carModelTitle", carModelTitle);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 进入查询车型最低价页
     *
     * @param activity
     * @param dealerId
     * @param seriesId
     * @param modelId
     * @param modelName
     * @param image
     * @param type
     */
    public static void jump2QueryLowPriceActivity(Activity activity, String dealerId, String seriesId, String modelId, String modelName, String image, int type) {
        // type is the only int extra and is written with the int overload, so the target must read
        // it as an int, not a String.
        Intent intent = new Intent(activity, QueryLowPriceAvtivity.class);
        intent.putExtra("dealerId", dealerId);
        intent.putExtra("seriesId", seriesId);
        intent.putExtra("modelId", modelId);
        intent.putExtra("modelName", modelName);
        intent.putExtra("image", image);
        intent.putExtra("type", type);
        IntentUtils.startActivity(activity, intent);
    }
    /**
     * 进入咨询详情页面
     *
     * @param activity
     * @param bean
     */
    public static void jump2InfoArticleActivity(Activity activity, Terminal bean,int key_type) {
        checkActivity(activity);
        // The bean goes under "key_bean" through whichever putExtra overload fits Terminal, so
        // Terminal must be Serializable or Parcelable for this to compile.
        Intent intent = new Intent(activity, InfoArticleActivity.class);
        intent.putExtra("key_bean", bean);
        intent.putExtra("key_type", key_type);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 进入咨询详情页面
     *
     * @param activity
     * @param id
     */
    public static void jump2InfoArticleActivity(Activity activity, String id,int key_type) {
        checkActivity(activity);
        // Unlike the Terminal overload, this one sends only the id under "id", so the target gets
        // either "key_bean" or "id", with "key_type" set in both cases.
        Intent intent = new Intent(activity, InfoArticleActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("key_type", key_type);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 进入优惠商家详情页
     *
     * @param activity
     * @param newsId
     * @param modelId
     */
    public static void jumpDiscountDealerDetailActivity(Activity activity, String newsId, String modelId) {
        // newsId is stored under the plain key "id", not "newsId".
        Intent intent = new Intent(activity, DiscountDealerDetailActivity.class);
        intent.putExtra("id", newsId);
        intent.putExtra("modelId", modelId);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 进入回复楼页面
     *
     * @param activity
     */
    public static void toCommentsActivity(Activity activity, String countId, String articleId, String pageURL) {
        checkActivity(activity);
        // The strings are gathered in a Bundle and merged with putExtras, giving the same extras
        // as putting them on the Intent directly; countId travels as "key_comment_id".
        Bundle bundle = new Bundle();
        bundle.putString("key_comment_id", countId);
        bundle.putString("key_article_id", articleId);
        bundle.putString("key_url", pageURL);
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtras(bundle);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 进入发表评论页面
     *
     * @param activity
     */
    public static void toWriteCommentActivity(Activity activity, String pageURL, Comment bean) {
        checkActivity(activity);
        // The explicit null test runs first so StringUtils.isBlank never sees null; a null or
        // blank pageURL starts nothing and gives the caller no signal.
        if (pageURL != null && !StringUtils.isBlank(pageURL)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_url", pageURL);
            // A null bean leaves "key_bean" absent, so the target sees a missing key rather than a
            // null value.
            if (bean != null) {
                bundle.putSerializable("key_bean", bean);
            }
            Intent intent = new Intent(activity, WriteCommentsActivity.class);
            intent.putExtras(bundle);
            IntentUtils.startActivity(activity, intent);
        }
    }

    /**
     * 进入车系车型图片页面
     *
     * @param activity
     * @param id       来源类型
     * @param carId    车型id
     * @param title    标题内容
     */
    public static void jump2CarPhotoActivity(Activity activity, int id, String carSeriesID, String carId, String title) {
        // The int id is the source type and goes under "fromType"; carId is sent as "carModelId",
        // the same key the model page uses.
        Intent intent = new Intent(activity, CarPhotoActivity.class);
        intent.putExtra("fromType", id);
        intent.putExtra("carSeriesId", carSeriesID);
        intent.putExtra("carModelId", carId);
        intent.putExtra("carTitle", title);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 进入车系评论详情
     *
     * @param activity
     * @param commentId
     */
    public static void jump2CommentDetailActivity(Activity activity, String commentId) {
        // Only the comment id is passed, and neither it nor the activity is null-checked.
        Intent intent = new Intent(activity, CarSeriesCommentDetailActivity.class);
        intent.putExtra("commentId", commentId);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 图片查看
     *
     * @param context
     * @param title
     * @param pos
     * @param data
     */
    public static void jump2ImageShowActivity(Activity context, String title, int pos, ArrayList<String> data) {
        // data must be an ArrayList because putStringArrayListExtra accepts only
        // ArrayList<String>; a null list is stored as a null extra.
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("images", data);
        IntentUtils.startActivity(context, intent);
    }

}
