/*
 * Pins the amounts CalcHelper computes for the purchase and insurance calculators: the travel tax
 * by displacement, the purchase tax, the compulsory insurance by seat count, the loan split and
 * monthly payment, and the optional insurance lines. It also checks the list positions the
 * calculator dialogs bring back for a saved amount. Each test stands alone and needs no Android
 * state.
 */
package cn.com.drabevan.android.browser.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The purchase and insurance rules behind the 购车/车险 calculators. */
public class CalcHelperTest {

    @Test
    public void travelTaxFollowsDisplacementBands() {
        // Null, the text "null" and a displacement that is not a plain number, such as "1.6T", all
        // get 360.
        assertEquals(360, CalcHelper.getTravelTaxByDisplacement(null));
        assertEquals(360, CalcHelper.getTravelTaxByDisplacement("null"));
        assertEquals(360, CalcHelper.getTravelTaxByDisplacement("1.6T"));
        // Displacement is in cc: 1000 is in the lowest band, while 1601 and 4001 sit just past the
        // 1600 and 4000 boundaries.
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
        // The loan is the price less the first argument, rounded down to whole ten thousands:
        // 130000 − 35500 = 94500 gives 90000, and the 4500 left over is paid up front.
        assertEquals(90000, CalcHelper.getLoan(35500, 130000));
        assertEquals(4500, CalcHelper.getExtraLoan(35500, 130000));
        // 130000 − 26000 = 104000 rounds down to 100000.
        assertEquals(100000, CalcHelper.getLoan(26000, 130000));
        // 3 years on 90000 at 0.5625% a month
        assertEquals(2769, CalcHelper.getMonthPay("3", 35500, 130000));
    }

    @Test
    public void monthlyPaymentRateFollowsTheLoanTerm() {
        // the same 90000 loan: 1 year at 0.5475%, 2 and 3 years at 0.5625%, 5 years at 0.5775% a month
        assertEquals(7770, CalcHelper.getMonthPay("1", 35500, 130000));
        assertEquals(4019, CalcHelper.getMonthPay("2", 35500, 130000));
        assertEquals(1779, CalcHelper.getMonthPay("5", 35500, 130000));
    }

    @Test
    public void purchaseTaxIsHalvedUpTo1600ccAndTheDialogsMapToTheirRates() {
        // 113900 / 11.7 is about 9735.04, taken as 9735 at the full rate; at 1600cc it is halved
        // to 4867.5 and truncated to 4867.
        assertEquals(4867, CalcHelper.getPurchasetax(113900, "1600", "朗逸"));
        assertEquals(9735, CalcHelper.getPurchasetax(113900, "1601", "朗逸"));
        // An empty displacement is charged the full rate, the same as one over 1600.
        assertEquals(9735, CalcHelper.getPurchasetax(113900, "", "朗逸"));
        // the 排量 dialog's labels and the positions the saved tax brings back
        assertEquals(420, CalcHelper.getTravelTax("1.6-2.0L(含)"));
        // The position lookup takes either the tax amount or a displacement in cc, and 420 and
        // 2000 both land on index 2.
        assertEquals(2, CalcHelper.getTraveltaxPosition(420));
        assertEquals(2, CalcHelper.getTraveltaxPosition("2000"));
        // seats: under six, six and more
        assertEquals(1, CalcHelper.getCompulsoryPosition(7));
        assertEquals(0, CalcHelper.getCompulsoryPositionByPrice(950));
    }

    @Test
    public void scratchAndGlassInsuranceDependOnThePriceBand() {
        // The band changes at 300000: for the same 5千 cover, 299999 gets 570 and 300000 gets 900.
        assertEquals(570, CalcHelper.getBodyscratchesPay("5千", 299999));
        assertEquals(900, CalcHelper.getBodyscratchesPay("5千", 300000));
        assertEquals(2250, CalcHelper.getBodyscratchesPay("2万", 500000));
        // 900 maps back to index 1 of the scratch dialog.
        assertEquals(1, CalcHelper.getBodyscratchesPayPostion(900));
        assertEquals(380, CalcHelper.getGlassPay("国产", 200000));
        assertEquals(620, CalcHelper.getGlassPay("进口", 200000));
        assertEquals(1434, CalcHelper.getThridPay("30万"));
        assertEquals(4, CalcHelper.getThridPayPosition(1434));
    }
}
