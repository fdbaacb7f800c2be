/*
 * Describes one account-book category (id, name, image name, book type, remark) and maps its image
 * name to a pair of Android mipmap resource ids, one for the selected icon and one for the
 * unselected icon. The constructor fills two per-instance HashMaps with the same 20 keys. Both
 * icon getters look up imageName in these maps, so imageName must hold one of those keys before
 * either getter is called. isChoose carries a selection flag, and isSysType classifies the
 * category from its id alone.
 */
package Model;

import synorel.com.tenant.R;

import java.io.Serializable;
import java.util.HashMap;

public class AccountTypeInfo implements Serializable {
    public static final String TABLE_NAME="ACCOUNTTYPE";//表名
    public static final String COLUMN_ABOOK_TYPE_ID="COLUMN_ABOOK_TYPE_ID";//类型ID（主键）
    public static final String COLUMN_TYPE_NAME="COLUMN_TYPE_NAME";//类型名称
    public static final String COLUMN_IMAGE_NAME="COLUMN_IMAGE_NAME";//图片名称
    public static final String COLUMN_BOOKTYPE="COLUMN_BOOKTYPE";//账目类型
    public static final String COLUMN_REMAKE="COLUMN_REMAKE";//备注
    private int accountBookTypeID;
    private String typeName;
    private String imageName;
    private int bookType;
    private String remake;
    /**
     * Keyed by image name, with R.mipmap ids as values. Both maps are filled once in the
     * constructor and are not changed afterwards by this class.
     */
    private HashMap<String,Integer> selectLists=new HashMap<>();
    private HashMap<String,Integer> unselectLists=new HashMap<>();
    private boolean isChoose;
    private int imageSelectId;
    private int imageUnSelectId;
    private boolean isSysType=false;
    public AccountTypeInfo(){
        // Runs before any setter can be called, so the icon maps are ready as soon as the object
        // exists.
        initHashMap();
    }
    public int getAccountBookTypeID() {
        return accountBookTypeID;
    }

    public void setAccountBookTypeID(int accountBookTypeID) {
        this.accountBookTypeID = accountBookTypeID;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getRemake() {
        return remake;
    }

    public void setRemake(String remake) {
        this.remake = remake;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public int getImageSelectId() {
        // Looks up the current imageName; a null or unknown name gets null from the map, and
        // unboxing that null to int throws NullPointerException.
        return selectLists.get(imageName);
    }

    public void setImageSelectId(int imageSelectId) {
        this.imageSelectId = imageSelectId;
    }

    public int getImageUnSelectId() {
        // Same lookup as getImageSelectId, against the unselected map, with the same exception for
        // a missing key.
        return unselectLists.get(imageName);
    }

    public void setImageUnSelectId(int imageUnSelectId) {
        this.imageUnSelectId = imageUnSelectId;
    }

    /**
     * 初始化HashMap
     * */
    private void initHashMap() {
        //选中项
        selectLists.put("Eat", R.mipmap.repast_select);
        // Keys are matched exactly against imageName, so case and spelling such as Healt must be
        // kept.
        selectLists.put("Fruits", R.mipmap.fruit_select);
        selectLists.put("Bus", R.mipmap.traffic_select);
        selectLists.put("Daily", R.mipmap.supplies_select);
        selectLists.put("Fun", R.mipmap.recreation_select);
        selectLists.put("Clothes", R.mipmap.costume_select);
        selectLists.put("Rent", R.mipmap.rent_select);
        selectLists.put("Power", R.mipmap.property_select);
        selectLists.put("Gift", R.mipmap.gift_select);
        selectLists.put("Phone", R.mipmap.message_select);
        selectLists.put("Travel", R.mipmap.travel_select);
        selectLists.put("Healt", R.mipmap.medical_select);
        selectLists.put("Study", R.mipmap.study_select);
        selectLists.put("Salary", R.mipmap.pay_select);
        selectLists.put("PartJob", R.mipmap.parttime_select);
        selectLists.put("Finance", R.mipmap.money_select);
        selectLists.put("OtherIncome", R.mipmap.other_select);
        selectLists.put("Custom", R.mipmap.custom_select);
        selectLists.put("CustomIn", R.mipmap.customin_select);
        // Add uses the unselected image in both maps, so its icon looks the same whether chosen or
        // not.
        selectLists.put("Add", R.mipmap.add_unselect);
        //未选项
        unselectLists.put("Eat", R.mipmap.repast_unselect);
        unselectLists.put("Fruits", R.mipmap.fruit_unselect);
        unselectLists.put("Bus", R.mipmap.traffic_unselect);
        unselectLists.put("Daily", R.mipmap.supplies_unselect);
        unselectLists.put("Fun", R.mipmap.recreation_unselect);
        unselectLists.put("Clothes", R.mipmap.costume_unselect);
        unselectLists.put("Rent", R.mipmap.rent_unselect);
        unselectLists.put("Power", R.mipmap.property_unselect);
        unselectLists.put("Gift", R.mipmap.gift_unselect);
        unselectLists.put("Phone", R.mipmap.message_unselect);
        unselectLists.put("Travel", R.mipmap.travel_unselect);
        unselectLists.put("Healt", R.mipmap.medical_unselect);
        unselectLists.put("Study", R.mipmap.study_unselect);
        unselectLists.put("Salary", R.mipmap.pay_unselect);
        unselectLists.put("PartJob", R.mipmap.parttime_unselect);
        unselectLists.put("Finance", R.mipmap.money_unselect);
        unselectLists.put("OtherIncome", R.mipmap.other_unselect);
        unselectLists.put("Custom", R.mipmap.custom_unselect);
        unselectLists.put("CustomIn", R.mipmap.custom_unselect);
        unselectLists.put("Add", R.mipmap.add_unselect);
    }

    public boolean isSysType() {
        // Ids below 18 count as system types: id 17 gives true and id 18 gives false. The result
        // is also written into isSysType.
        if(getAccountBookTypeID()<18){
            isSysType=true;
        }else {
            isSysType=false;
        }
        return isSysType;
    }

    public void setIsSysType(boolean isSysType) {
        this.isSysType = isSysType;
    }
}
