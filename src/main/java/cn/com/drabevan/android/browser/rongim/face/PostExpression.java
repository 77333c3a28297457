/*
 * Pairs a smiley's text code with a drawable resource id. Two instances are equal only when both
 * have the same non-null text, whatever their ids.
 */
package cn.com.drabevan.android.browser.rongim.face;

/**
 * 描述: 表情
 */
public class PostExpression {

    /**
     * 0 marks a placeholder that the expression adapter ignores when tapped.
     */
    private int expressionResId;
    private String expressionText;

    public PostExpression(String expressionText, int resId) {
        this.expressionText = expressionText;
        this.expressionResId = resId;
    }

    public PostExpression() {

    }

    public int getExpressionResId() {
        return expressionResId;
    }

    public void setExpressionResId(int resId) {
        this.expressionResId = resId;
    }

    public String getExpressionText() {
        return expressionText;
    }

    public void setExpressionText(String expressionText) {
        this.expressionText = expressionText;
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-PostExpression argument falls back to Object identity, which gives false
        // here; a null expressionText never equals anything.
        if (o == null || !(o instanceof PostExpression))
            return super.equals(o);

        return expressionText != null
                && expressionText
                .equals(((PostExpression) o).expressionText);
    }

}
