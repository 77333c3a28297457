/*
 * Computes car-purchase costs locally from hard-coded rates and fee tables: insurance items, taxes
 * and fees, loan amounts and monthly payments, plus reverse lookups from an amount back to its
 * list position. Text inputs are either matched against fixed Chinese labels or parsed as numbers,
 * and a default applies when nothing matches. getTotalPrice adds the price, getMustCost and
 * getInsuranceSum; getFirstPayViaInsurance adds the down payment, the same two sums and the
 * rounding remainder from getLoan. All amounts are ints, and percentage items are rounded with
 * Math.round on float products.
 */
package cn.com.drabevan.android.browser.common;

import android.util.Log;

import cn.com.fentara.android.browser.utils.StringUtils;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p/>
 * 本地计算费用帮助类
 */
public class CalcHelper {

    /**
     * 根据首付金额和总贷款年份得到每月月供
     */
    public static int getMonthPay(String loanYears, int firstPayValue, int carPrice) {
        // Uses the annuity formula P·r·(1+r)^n/((1+r)^n−1) with n = 12 × years. Because P =
        // carPrice − firstPay − getExtraLoan, P equals getLoan's rounded amount, which is a
        // multiple of 10000. Example: a loan of 90000 with "3" uses 36 periods at 0.005625. Any
        // value other than "1" to "4", null included, takes the 60-period branch.
        int result;
        double rate;
        if ("1".equals(loanYears)) {
            rate = 0.005475;
            result = (int) Math.round((carPrice - firstPayValue - getExtraLoan(firstPayValue, carPrice))
                    * rate
                    * Math.pow((1 + rate), 12) / (Math.pow((1 + rate), 12) - 1));
        } else if ("2".equals(loanYears)) {
            rate = 0.005625000000000001;
            result = (int) Math.round(
                    (carPrice - firstPayValue - getExtraLoan(firstPayValue, carPrice)) * rate * Math.pow(1 + rate, 24)
                            / (Math.pow((1 + rate), 24) - 1));
        } else if ("3".equals(loanYears)) {
            rate = 0.005625000000000001;
            result = (int) Math.round(
                    (carPrice - firstPayValue - getExtraLoan(firstPayValue, carPrice)) * rate * Math.pow(1 + rate, 36)
                            / (Math.pow((1 + rate), 36) - 1));
        } else if ("4".equals(loanYears)) {
            rate = 0.005625000000000001;
            result = (int) Math.round(
                    (carPrice - firstPayValue - getExtraLoan(firstPayValue, carPrice)) * rate * Math.pow(1 + rate, 48)
                            / (Math.pow((1 + rate), 48) - 1));
        } else {
            rate = 0.005775;
            result = (int) Math.round(
                    (carPrice - firstPayValue - getExtraLoan(firstPayValue, carPrice)) * rate * Math.pow(1 + rate, 60)
                            / (Math.pow((1 + rate), 60) - 1));
        }
        return result;
    }

    /**
     * 字符串中获取数字
     */
    public static int getNumFromString(String str) {
        // Returns the first run of digits as an int, so "30%" gives 30 and a string with no digits
        // gives 0; a run too long for int makes parseInt throw NumberFormatException.
        int result = 0;
        Pattern p;
        Matcher m;
        p = Pattern.compile("(\\d+)");
        m = p.matcher(str);
        if (m.find()) {
            result = Integer.parseInt(m.group(1));
        }
        return result;
    }

    /**
     * 第三者责任险
     */
    public static int getThridPay(String thridpay) {
        // Unrecognized labels, null included, get 710, the same as "5万"; getThridPayPosition maps
        // these seven amounts back to positions 0 to 6.
        int result = 710;
        if ("5万".equals(thridpay)) {
            result = 710;
        } else if ("10万".equals(thridpay)) {
            result = 1026;
        } else if ("15万".equals(thridpay)) {
            result = 1169;
        } else if ("20万".equals(thridpay)) {
            result = 1270;
        } else if ("30万".equals(thridpay)) {
            result = 1434;
        } else if ("50万".equals(thridpay)) {
            result = 1721;
        } else if ("100万".equals(thridpay)) {
            result = 2234;
        }
        return result;
    }

    /**
     * 车身划痕险
     */
    public static int getBodyscratchesPay(String str, int price) {
        // The price bands are below 300000, below 500000, and everything else; e.g. "1万" at 350000
        // gives 1170. An unrecognized label returns 900 whatever the price.
        int result = 900;
        if ("2千".equals(str)) {
            if (price < 300000) {
                result = 400;
            } else if (price < 500000) {
                result = 585;
            } else {
                result = 850;
            }
        } else if ("5千".equals(str)) {
            if (price < 300000) {
                result = 570;
            } else if (price < 500000) {
                result = 900;
            } else {
                result = 1100;
            }
        } else if ("1万".equals(str)) {
            if (price < 300000) {
                result = 760;
            } else if (price < 500000) {
                result = 1170;
            } else {
                result = 1500;
            }
        } else if ("2万".equals(str)) {
            if (price < 300000) {
                result = 1140;
            } else if (price < 500000) {
                result = 1780;
            } else {
                result = 2250;
            }
        }
        return result;
    }

    /**
     * 玻璃险
     */
    public static int getGlassPay(String str, int price) {
        // "国产" charges 0.19% and "进口" 0.31% of the price, and any other label gives 0; e.g. a
        // price of 200000 gives 380 or 620.
        int result = 0;
        if ("国产".equals(str)) {
            result = Math.round(price * 0.0019f);
        } else if ("进口".equals(str)) {
            result = Math.round(price * 0.0031f);
        }
        return result;
    }


    /**
     * 玻璃险
     */
    public static int getGlassPay(int istrans, int price) {
        // istrans 1 selects the 进口 rate and 0 the 国产 rate; any other value gives 0.
        int result = 0;
        if (istrans == 1) {
            result = getGlassPay("进口", price);
        } else if (istrans == 0) {
            result = getGlassPay("国产", price);
        }
        return result;
    }

    /**
     * 购置税＝计税价格/（1+17%）×10%
     */
    public static int getPurchasetax(int price) {
        // Dividing by 11.7 equals dividing by 1.17 and then taking 10%; e.g. 117000 gives 10000.
        return Math.round(price / 11.7f);
    }

    /**
     * A null or empty displacement or introduce falls back to the one-argument rate. Otherwise
     * displacement must parse as a number or parseDouble throws. Above 1600 the full rate applies.
     * At or below it, 5 × price / 117 is done in int arithmetic, so it truncates before rounding;
     * e.g. 117000 gives 5000.
     */
    public static int getPurchasetax(int retailPriceLong, String displacement, String introduce) {
        if (displacement == null || displacement.isEmpty() || introduce == null || introduce.isEmpty()) return Math.round(retailPriceLong / 11.7f);
        int result = 0;
        Double discount = Double.parseDouble(displacement);
        if (discount > 1600) {

            result = Math.round(retailPriceLong / 11.7f);
        } else {
            result = Math.round(5 * retailPriceLong / 117);
        }
        return result;
    }

    /**
     * Returns 90% of the price, rounded.
     */
    public static int getPriceDiscount(int price) {
        return Math.round(price * 0.9f);
    }

    /**
     * 车辆损失险
     */
    public static int getLostPay(int price) {
        // 1.5% of the price; e.g. 200000 gives 3000.
        return Math.round(price * 0.015f);
    }

    /**
     * 盗抢险
     */
    public static int getRobPay(int price) {
        // 0.45% of the price plus a flat 120; e.g. 200000 gives 1020.
        return Math.round(price * 0.0045f + 120f);
    }

    /**
     * 自然灾害险
     */
    public static int getNaturalPay(int price) {
        // 0.15% of the price; e.g. 200000 gives 300.
        return Math.round(price * 0.0015f);
    }

    /**
     * 不计免赔
     */
    public static int getNondeductible(int naturalPay, int thridPay) {
        // 20% of the sum of both arguments, rounded; e.g. 3000 and 1169 give 834.
        return Math.round((naturalPay + thridPay) * 0.2f);
    }

    /**
     * 无过责任险
     */
    public static int getNonehadliability(int thridpay) {
        // 20% of the third-party premium; e.g. 1169 gives 234.
        return Math.round(thridpay * 0.2f);
    }

    /**
     * 车上人员责任险
     */
    public static int getPassenger() {
        return 150;
    }

    /**
     * 涉水险
     */
    public static int getWaterPay(int price) {
        // 0.015 × 0.05 is 0.075% of the price; e.g. 200000 gives 150.
        return Math.round(price * 0.015f * 0.05f);
    }

    /**
     * 行驶证工本费
     */
    public static int getCardFee() {
        return 500;
    }

    /**
     * Parses outGas as an integer displacement (non-integer text throws NumberFormatException) and
     * returns the bucket index 0 to 6, using the same bounds as getTravelTaxByDisplacement; e.g.
     * "1800" gives 2. Every value lands in a branch, so the initial 1 is never returned.
     */
    public static int getTraveltaxPosition(String outGas) {
        int result = 1;
        int paiLiang = Integer.parseInt(outGas);
        if (paiLiang <= 1000) {
            result = 0;
        } else if (paiLiang <= 1600) {
            result = 1;
        } else if (paiLiang <= 2000) {
            result = 2;
        } else if (paiLiang <= 2500) {
            result = 3;
        } else if (paiLiang <= 3000) {
            result = 4;
        } else if (paiLiang <= 4000) {
            result = 5;
        } else if (paiLiang > 4000) {
            result = 6;
        }
        return result;
    }

    /**
     * Maps a tax amount from getTravelTaxByDisplacement or getTravelTax back to its bucket index;
     * any other amount gives 1.
     */
    public static int getTraveltaxPosition(int outGas) {
        int result = 1;
        switch (outGas) {
            case 180:
                result = 0;
                break;
            case 360:
                result = 1;
                break;
            case 420:
                result = 2;
                break;
            case 720:
                result = 3;
                break;
            case 1800:
                result = 4;
                break;
            case 3000:
                result = 5;
                break;
            case 4500:
                result = 6;
                break;
        }
        return result;
    }

    /**
     * 交强险
     */
    public static int getCompulsory(int num) {
        // Fewer than 6 seats gives 950 and 6 or more gives 1100, through the label overload.
        if (num < 6) {
            return getCompulsory("家用6座以下");
        } else {
            return getCompulsory("家用6座及以上");
        }
    }

    /**
     * Uses the same seat threshold as getCompulsory: 6 or more gives position 1, anything else 0.
     */
    public static int getCompulsoryPosition(int num) {
        int result = 0;
        if (num >= 6) {
            return 1;
        }
        return result;
    }

    /**
     * getNumFromString reads downRatio as a percentage; e.g. "30%" at 200000 gives 60000.
     */
    public static int getFirstPay(String downRatio, int actPrice) {
        return Math.round(actPrice * (getNumFromString(downRatio) / 100.0f));
    }

    /**
     * 首付
     */
    public static int getFirstPayViaInsurance(String downRatio, int actPrice, String outGas, String numberPasse,
                                              String istrans) {
        // An unparsable seat count stays 0, which getCompulsory treats as under 6 seats.
        int rjBzzw = 0;
        try {
            rjBzzw = Integer.parseInt(numberPasse);
        } catch (Exception ex) {
        }
        // istrans defaults to 1 here, the 进口 glass rate, while getTotalPrice defaults it to 0.
        int isTransValue = 1;
        try {
            isTransValue = Integer.parseInt(istrans);
        } catch (Exception ex) {
        }
        int firstPayI = getFirstPay(downRatio, actPrice);
        int extraloan = getExtraLoan(firstPayI, actPrice);
        // Adds the down payment, insurance at the "15万" and "5千" defaults, getMustCost and the
        // loan rounding remainder. The remainder is negative when getLoan rounds up. E.g. "30%" at
        // 200000 gives a down payment of 60000, a loan of 140000 and a remainder of 0.
        return (Math.round(actPrice * (getNumFromString(downRatio) / 100.0f))
                + getInsuranceSum(actPrice, isTransValue, "15万", "5千") + getMustCost(actPrice, outGas, rjBzzw) + extraloan);

    }

    public static int getTravelTaxByDisplacement(String displacement) {
        // Blank text, "null" or non-integer text such as "2.0" falls back to a displacement of
        // 1600, which gives 360; e.g. "2400" gives 720.
        int tavelTax = 360;
        int paiLiang = 1600;
        if (!StringUtils.isBlank(displacement) && !displacement.equals("null")) {
            try {
                paiLiang = Integer.parseInt(displacement);
            } catch (Exception ex) {
            }
        }
        if (paiLiang <= 1000) {
            tavelTax = 180;
        } else if (paiLiang <= 1600) {
            tavelTax = 360;
        } else if (paiLiang <= 2000) {
            tavelTax = 420;
        } else if (paiLiang <= 2500) {
            tavelTax = 720;
        } else if (paiLiang <= 3000) {
            tavelTax = 1800;
        } else if (paiLiang <= 4000) {
            tavelTax = 3000;
        } else if (paiLiang > 4000) {
            tavelTax = 4500;
        }
        return tavelTax;
    }


    public static int getTravelTax(String outGas) {
        // Labels must match exactly; an unknown label gives 360, the same as the 1.0-1.6L band.
        int tavelTax = 360;
        if ("1.0L(含)以下".equals(outGas)) {
            tavelTax = 180;
        } else if ("1.0-1.6L(含)".equals(outGas)) {
            tavelTax = 360;
        } else if ("1.6-2.0L(含)".equals(outGas)) {
            tavelTax = 420;
        } else if ("2.0-2.5L(含)".equals(outGas)) {
            tavelTax = 720;
        } else if ("2.5-3.0L(含)".equals(outGas)) {
            tavelTax = 1800;
        } else if ("3.0-4.0L(含)".equals(outGas)) {
            tavelTax = 3000;
        } else if ("4.0L以上".equals(outGas)) {
            tavelTax = 4500;
        }
        return tavelTax;
    }

    public static int getTravelTaxNum(int outGas) {
        // Uses the same amount-to-index mapping as getTraveltaxPosition(int), but an unmatched
        // amount returns the initial 360 rather than an index.
        int tavelTax = 360;
        if (outGas == 180) {
            tavelTax = 0;
        } else if (outGas == 360) {
            tavelTax = 1;
        } else if (outGas == 420) {
            tavelTax = 2;
        } else if (outGas == 720) {
            tavelTax = 3;
        } else if (outGas == 1800) {
            tavelTax = 4;
        } else if (outGas == 3000) {
            tavelTax = 5;
        } else if (outGas == 4500) {
            tavelTax = 6;
        }
        return tavelTax;
    }

    public static int getCompulsory(String str) {
        // Unrecognized labels give 950, the under-6-seat amount.
        int result = 950;
        if ("家用6座以下".equals(str)) {
            result = 950;
        } else if ("家用6座及以上".equals(str)) {
            result = 1100;
        }
        return result;
    }

    public static int getMustCost(int price, String outGas, int numberPasse) {
        // Adds travel tax by displacement, purchase tax, the 500 card fee and the compulsory
        // premium by seats; e.g. 200000 with "1600" and 5 seats gives 360 + 17094 + 500 + 950 =
        // 18904.
        int totalCost = 0;
        totalCost = getTravelTaxByDisplacement(outGas) + getPurchasetax(price) + getCardFee() + getCompulsory(numberPasse);
        return totalCost;
    }

    public static int getInsuranceSum(int price, int istrans, String thridpay, String bodyscratchesPay) {
        // Example at price 200000 with istrans 0, "15万" and "5千": 1169 + 3000 + 1020 + 380 + 300 +
        // 834 + 234 + 150 + 570 + 150 = 7807.
        int insuranceSum = 0;
        insuranceSum = getThridPay(thridpay) + getLostPay(price) + getRobPay(price) + getGlassPay(istrans, price)
                + getNaturalPay(price) + getNondeductible(getLostPay(price), getThridPay(thridpay))
                + getNonehadliability(getThridPay(thridpay)) + getPassenger() + getBodyscratchesPay(bodyscratchesPay, price)
                + getWaterPay(price);
        return insuranceSum;
    }

    public static int getTotalPrice(int price, String strbxFormat, String bodyscratchesPay, String outGas, String numberPasse,
                                    String girtrans) {
        // An unparsable seat count or girtrans stays 0, meaning under 6 seats and the 国产 glass
        // rate.
        int rjBzzw = 0;
        try {
            rjBzzw = Integer.parseInt(numberPasse);
        } catch (Exception ex) {
        }
        int istrans = 0;
        try {
            istrans = Integer.parseInt(girtrans);
        } catch (Exception ex) {
        }
        int totalPrice = 0;
        // E.g. 200000 with "15万", "5千", "1600", "5" and "0" gives 200000 + 18904 + 7807 = 226711,
        // the same as getDefaultTotalPrice(200000).
        totalPrice = price + getMustCost(price, outGas, rjBzzw)
                + getInsuranceSum(price, istrans, strbxFormat, bodyscratchesPay);
        return totalPrice;
    }

    /**
     * 默认保险全款车价/保险
     */
    public static int getDefaultTotalPrice(int price) {
        int totalPrice = 0;
        // Fixes third-party cover at "15万", scratches at "5千", displacement at 1600, seats at 5
        // and istrans at 0.
        totalPrice = getTotalPrice(price, "15万", "5千", "1600", "5", "0");
        return totalPrice;
    }

    /**
     * 默认保险含首付车价
     */
    public static int getDefaultTotalPriceWithDetail(int carPrice, String outGas, String numberPasse, String girtrans) {
        int totalPrice = 0;
        // Keeps the same insurance defaults but takes displacement, seats and istrans from the
        // caller.
        totalPrice = getTotalPrice(carPrice, "15万", "5千", outGas, numberPasse, girtrans);
        return totalPrice;
    }

    /**
     * 获得信贷车价/保险
     */
    public static int getCreditTotalPrice(int monthPay, int years, int firstPayMoney) {
        Log.i("CalcHelper", monthPay + "   " + years + "   " + firstPayMoney);
        // Total paid over the term: monthPay × 12 × years plus the down payment, with the inputs
        // logged first.
        return (monthPay * years * 12 + firstPayMoney);
    }

    /**
     * 借款
     */
    public static int getLoan(int firstPayMoney, int car_price) {
        int loanMoney = car_price - firstPayMoney;
        int loan = 0;
        // Rounds the financed amount to the nearest 10000, and remainders of 5000 or more go up;
        // e.g. 93456 becomes 90000 and 96000 becomes 100000.
        if (loanMoney % 10000 >= 5000) {
            loan = loanMoney / 10000 * 10000 + 10000;
        } else {
            loan = loanMoney / 10000 * 10000;
        }
        return loan;
    }

    /**
     * 按揭价与全款价差价
     */
    public static int getExtraLoan(int firstPayMoney, int car_price) {
        // The rounding remainder left by getLoan, so firstPay + loan + this equals car_price; e.g.
        // price 123456 with 30000 down gives 3456, while a financed amount of 96000 gives −4000.
        int cha = car_price - firstPayMoney - getLoan(firstPayMoney, car_price);
        return cha;
    }

    public static int getCompulsoryPositionByPrice(int num) {
        int result = 0;
        // Reverses getCompulsory's amounts: 1100 gives 1, and 950 or any other amount gives 0.
        switch (num) {
            case 1100:
                result = 1;
                break;
            case 950:
                result = 0;
                break;
        }
        return result;
    }

    public static int getThridPayPosition(int num) {
        int result = 0;
        // Reverses getThridPay's amounts, from 710 giving 0 up to 2234 giving 6; unknown amounts
        // give 0.
        switch (num) {
            case 2234:
                result = 6;
                break;
            case 1721:
                result = 5;
                break;
            case 1434:
                result = 4;
                break;
            case 1270:
                result = 3;
                break;
            case 1169:
                result = 2;
                break;
            case 1026:
                result = 1;
                break;
            case 710:
                result = 0;
                break;
        }
        return result;
    }

    public static int getGlassPayPosition(int num, int price) {
        int result = 0;
        // Logs num and both glass amounts with US digit grouping, then returns 1 only when num
        // equals the rounded 国产 amount for the price, and 0 otherwise.
        NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);

        Log.d("getGlassPayPosition", num + "," + nf.format(Math.round(price * 0.0019f)) + "," + nf.format(Math.round(price * 0.0031f)));


        if (num == Math.round(price * 0.0019f)) {
            result = 1;
        } else if (num == Math.round(price * 0.0031f)) {

        }
        return result;
    }

    public static int getBodyscratchesPayPostion(int num) {
        int result = 0;
        // Each group holds the three price-band amounts that getBodyscratchesPay returns for one
        // label, in label order 2千, 5千, 1万, 2万, giving 0 to 3; unknown amounts give 0.
        switch (num) {
            case 400:
            case 585:
            case 850:
                result = 0;
                break;
// 570, 900 ,1100
            case 570:
            case 900:
            case 1100:
                result = 1;
                break;
// 760, 1170 ,1500
            case 760:
            case 1170:
            case 1500:
                result = 2;
                break;
// 1140,1780,2250
            case 1140:
            case 1780:
            case 2250:
                result = 3;
                break;
        }
        return result;
    }

}
