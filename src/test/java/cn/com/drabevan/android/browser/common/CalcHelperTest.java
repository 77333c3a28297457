package cn.com.drabevan.android.browser.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The purchase and insurance rules behind the 购车/车险 calculators. */
public class CalcHelperTest {

    @Test
    public void travelTaxFollowsDisplacementBands() {
        assertEquals(360, CalcHelper.getTravelTaxByDisplacement(null));
        assertEquals(360, CalcHelper.getTravelTaxByDisplacement("null"));
        assertEquals(360, CalcHelper.getTravelTaxByDisplacement("1.6T"));
        assertEquals(180, CalcHelper.getTravelTaxByDisplacement("1000"));
        assertEquals(420, CalcHelper.getTravelTaxByDisplacement("1601"));
        assertEquals(4500, CalcHelper.getTravelTaxByDisplacement("4001"));
    }

    @Test
    public void mustCostAddsTaxesFeeAndCompulsoryInsurance() {
        // 360 travel tax + 117000/11.7 purchase tax + 500 card fee + 1100 compulsory (6 seats and more)
        assertEquals(360 + 10000 + 500 + 1100, CalcHelper.getMustCost(117000, "1600", 6));
        assertEquals(950, CalcHelper.getCompulsory(5));
    }

    @Test
    public void loanIsRoundedToTenThousandsAndTheRestPaidUpFront() {
        assertEquals(90000, CalcHelper.getLoan(35500, 130000));
        assertEquals(4500, CalcHelper.getExtraLoan(35500, 130000));
        assertEquals(100000, CalcHelper.getLoan(26000, 130000));
        // 3 years on 90000 at 0.5625% a month
        assertEquals(2769, CalcHelper.getMonthPay("3", 35500, 130000));
    }
}
