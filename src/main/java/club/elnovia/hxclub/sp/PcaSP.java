/*
 * Stores a province, city and area triple in the private preferences file sp_pca and reads it back
 * as a PCA value. Construct a PcaSP before calling setPCA or getPca, because the constructor fills
 * the static preference and editor fields that both methods use.
 */
package club.elnovia.hxclub.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class PcaSP {

    public static final String spFiled_provice = "provice";
    public static final String spFiled_city = "city";
    public static final String spFiled_area = "area";

    /**
     * Static, so every new PcaSP replaces the preferences and editor that all instances share.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    public PcaSP(Context mContext) {
        sp = mContext.getSharedPreferences("sp_pca", mContext.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void setPCA(String provice, String city, String area) {
        editor.putString(spFiled_provice, provice);
        editor.putString(spFiled_city, city);
        editor.putString(spFiled_area, area);
        // All three values go into one commit, which is written synchronously before setPCA
        // returns.
        editor.commit();
    }

    public PCA getPca() {
        // Missing keys read as empty strings, so calling getPca before any setPCA gives three
        // empty fields.
        String provice = sp.getString(spFiled_provice, "");
        String city = sp.getString(spFiled_city, "");
        String area = sp.getString(spFiled_area, "");
        return new PCA(provice, city, area);
    }

    public static class PCA {
        private String provice = "";
        private String city = "";
        private String area = "";

        public PCA(String provice, String city, String area) {
            this.provice = provice;
            this.city = city;
            this.area = area;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getProvice() {
            return provice;
        }
    }

}
