/*
 * One car series mapped field for field from JSON like the sample above: brand and ids, advantage
 * and disadvantage text, displacement, gearbox, kind, structure, price range, photo link, and
 * model and photo totals. Every field is a String except photoTotal, which is an int. Each
 * accessor is plain field access with no conversion.
 */
package cn.com.drabevan.android.browser.bean;

public class CarSerial {

	/*
		"advantage": "1、精致的座椅\r\n2、汉兰达提供了36种照明组合",
	"bbsId": "12148",
	"brand": "丰田",
	"brandId": "42",
	"disadvatage": "座椅头枕稍有不适\r\n仅2.7L版右舵进口车提供探测器",
	"displacement": "2.0L 2.7L",
	"gearbox": "手自一体变速器（自动驻车）",
	"kind": "大型SUV",
	"modelTotal": "0",
	"photo": "http://i1.autoimg.cn/logo/118_118/group/g1/M04/66/94/3MCD8FVQQe6IIneIAAAAAA_gFh0124576/120_80_thumbnail.jpg",
	"photoTotal": 9180,
	"priceRange": "26.48-34.72万",
	"serialGroupName": "丰田",
	"structure": "4门7座5门7座"
	 */

    private String advantage;

    /**
     * Ids are strings, such as "12148" in the sample, so numeric use requires parsing.
     */
    private String bbsId;

    private String brand;

    private String brandId;

    /**
     * The spelling matches the disadvatage key in the sample JSON, so renaming the field would
     * stop a name-based mapper from filling it.
     */
    private String disadvatage;

    /**
     * One string may hold several values, such as "2.0L 2.7L". Nothing here splits them.
     */
    private String displacement;

    private String gearbox;

    private String kind;

    /**
     * modelTotal is a string ("0" in the sample) while photoTotal is an int (9180), so comparing
     * the two needs parsing.
     */
    private String modelTotal;

    private String photo;

    private int photoTotal;

    /**
     * A display string such as "26.48-34.72万". Its low and high ends are not separated here.
     */
    private String priceRange;

    private String serialGroupName;

    /**
     * Holds combined text for several body layouts in one string, not a list.
     */
    private String structure;

    public String getAdvantage() {
        return advantage;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getDisadvatage() {
        return disadvatage;
    }

    public void setDisadvatage(String disadvatage) {
        this.disadvatage = disadvatage;
    }

    public String getDisplacement() {
        return displacement;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public String getGearbox() {
        return gearbox;
    }

    public void setGearbox(String gearbox) {
        this.gearbox = gearbox;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getModelTotal() {
        return modelTotal;
    }

    public void setModelTotal(String modelTotal) {
        this.modelTotal = modelTotal;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPhotoTotal() {
        return photoTotal;
    }

    public void setPhotoTotal(int photoTotal) {
        this.photoTotal = photoTotal;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getSerialGroupName() {
        return serialGroupName;
    }

    public void setSerialGroupName(String serialGroupName) {
        this.serialGroupName = serialGroupName;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }
}
