/*
 * Mutable record of one purchase-cost calculation: car name, price and id, calculation type, and
 * int fee and tax amounts. The down payment and loan term are strings, alongside int amounts for
 * cover items such as compulsory, thirdPare, glass and body scratches. Ten boolean offb flags sit
 * beside them, each with an is and set pair. Nothing is validated or derived, so defaults are null
 * for strings, 0 for ints and false for flags.
 */
package cn.com.drabevan.android.browser.bean;

public class CalcHistoryDateBean {

	private String carName;
	private String carPrice;
	/**
	 * Fees and taxes are ints, so a fractional amount such as 500.5 must be rounded by the caller
	 * before setCardFee.
	 */
	private int cardFee;
	private int travelTax;
	private int compulsory;
	/**
	 * Stored as a plain int. Nothing in this class ties it to the offb flags or to the individual
	 * cover amounts.
	 */
	private int commercialInsuranceTab;
	private int thirdPare;
	private int carID;
	/**
	 * Any int is accepted; no allowed range is checked here.
	 */
	private int calcType;
	/**
	 * The down payment and loan term stay as strings, so callers convert them before any
	 * arithmetic.
	 */
	private String carFisrtPay;
	private String carCreditYear;
	/**
	 * An int amount that is independent of offbbodyscratches; setting one does not change the
	 * other.
	 */
	private int bodyScratches;
	
	/**
	 * The flags are not linked to their amounts. For example, setOffbglass(true) leaves glass at
	 * whatever it held, possibly 0.
	 */
	private boolean offbthirdpart;
	private boolean offblost;
	private boolean offbrob;
	private boolean offbglass;
	private boolean offbnaturalloss;
	private boolean offbnondeductible;
	private boolean offbnonehadliability;
	private boolean offbpassengerliability;
	private boolean offbbodyscratches;
	private boolean offbwading;



	public boolean isOffbthirdpart() {
		return offbthirdpart;
	}

	public void setOffbthirdpart(boolean offbthirdpart) {
		this.offbthirdpart = offbthirdpart;
	}

	public boolean isOffblost() {
		return offblost;
	}

	public void setOffblost(boolean offblost) {
		this.offblost = offblost;
	}

	public boolean isOffbrob() {
		return offbrob;
	}

	public void setOffbrob(boolean offbrob) {
		this.offbrob = offbrob;
	}

	public boolean isOffbglass() {
		return offbglass;
	}

	public void setOffbglass(boolean offbglass) {
		this.offbglass = offbglass;
	}

	public boolean isOffbnaturalloss() {
		return offbnaturalloss;
	}

	public void setOffbnaturalloss(boolean offbnaturalloss) {
		this.offbnaturalloss = offbnaturalloss;
	}

	public boolean isOffbnondeductible() {
		return offbnondeductible;
	}

	public void setOffbnondeductible(boolean offbnondeductible) {
		this.offbnondeductible = offbnondeductible;
	}

	public boolean isOffbnonehadliability() {
		return offbnonehadliability;
	}

	public void setOffbnonehadliability(boolean offbnonehadliability) {
		this.offbnonehadliability = offbnonehadliability;
	}

	public boolean isOffbpassengerliability() {
		return offbpassengerliability;
	}

	public void setOffbpassengerliability(boolean offbpassengerliability) {
		this.offbpassengerliability = offbpassengerliability;
	}

	public boolean isOffbbodyscratches() {
		return offbbodyscratches;
	}

	public void setOffbbodyscratches(boolean offbbodyscratches) {
		this.offbbodyscratches = offbbodyscratches;
	}

	public boolean isOffbwading() {
		return offbwading;
	}

	public void setOffbwading(boolean offbwading) {
		this.offbwading = offbwading;
	}

	/**
	 * Declared apart from the other ints but behaves the same; its getter and setter are at the
	 * end of the class.
	 */
	private int glass;
	
	
	public String getCarFisrtPay() {
		return carFisrtPay;
	}

	public void setCarFisrtPay(String carFisrtPay) {
		this.carFisrtPay = carFisrtPay;
	}

	public String getCarCreditYear() {
		return carCreditYear;
	}

	public void setCarCreditYear(String carCreditYear) {
		this.carCreditYear = carCreditYear;
	}

	public int getBodyScratches() {
		return bodyScratches;
	}

	public void setBodyScratches(int bodyScratches) {
		this.bodyScratches = bodyScratches;
	}

	public int getCarID() {
		return carID;
	}

	public void setCarID(int carID) {
		this.carID = carID;
	}

	public int getCalcType() {
		return calcType;
	}

	public void setCalcType(int calcType) {
		this.calcType = calcType;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getCarPrice() {
		return carPrice;
	}

	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}

	public int getCardFee() {
		return cardFee;
	}

	public void setCardFee(int cardFee) {
		this.cardFee = cardFee;
	}

	public int getTravelTax() {
		return travelTax;
	}

	public void setTravelTax(int travelTax) {
		this.travelTax = travelTax;
	}

	public int getCompulsory() {
		return compulsory;
	}

	public void setCompulsory(int compulsory) {
		this.compulsory = compulsory;
	}

	public int getCommercialInsuranceTab() {
		return commercialInsuranceTab;
	}

	public void setCommercialInsuranceTab(int commercialInsuranceTab) {
		this.commercialInsuranceTab = commercialInsuranceTab;
	}

	public int getThirdPare() {
		return thirdPare;
	}

	public void setThirdPare(int thirdPare) {
		this.thirdPare = thirdPare;
	}

	public int getGlass() {
		return glass;
	}

	public void setGlass(int glass) {
		this.glass = glass;
	}
}
