/*
 * Holds the device's latest IP location result in a static field, copies it into MainApplication's
 * static fields, and maps English country names to Farsi display names. update is given a parsed
 * lookup result. When it is given null instead, it builds a placeholder record from the SIM and
 * network details that TelephonyManager reports. getFarsiCountryName is a standalone lookup and
 * needs no earlier call.
 */
package com.valtavo.euvpn.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.valtavo.euvpn.data.models.IPLocationData;

import java.util.Locale;

public class IPLocationHelper {
    /**
     * Holds the last record passed to update, or the placeholder built there. It is null until
     * update has run once, and being public and static, any caller can read or replace it.
     */
    public static IPLocationData ipLocationData;

    /**
     * A non-null record always wins; context is only used when data is null, to reach the
     * telephony service.
     */
    public static void update(Context context, IPLocationData data) {

        if (data != null) {
            // The helper's field and the MainApplication fields are set from the same record, so
            // readers of either see the same location.
            ipLocationData = data;
            MainApplication.Country = data.getCountry();
            MainApplication.isp = data.getIsp();
            MainApplication.operator = data.getOperator();
            MainApplication.city = data.getCity();
            MainApplication.region = data.getRegion();
            MainApplication.lat = data.getLat();
            MainApplication.lon = data.getLon();
            MainApplication.localIp = data.getIp();
            // Returning here keeps the telephony fallback from overwriting a real lookup result.
            return;
        }

        // On this fallback path only ipLocationData changes; the MainApplication fields keep
        // whatever values they held before, so code reading them will not see the SIM-derived
        // values.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorName = telephonyManager.getSimOperatorName();
        String simCountryIso = telephonyManager.getSimCountryIso();
        // This value comes from the network the device is registered on, not from the SIM, so
        // while roaming it can differ from simOperatorName.
        String simOperator = telephonyManager.getNetworkOperatorName();
        // Fields the telephony service cannot supply are filled with fixed text, so they read as
        // strings rather than null; which argument lands in which field is set by the
        // IPLocationData constructor.
        data = new IPLocationData("unknown", simCountryIso, simOperator, simOperatorName, "unknown", "unknown", "", "", "Not Available");
        ipLocationData = data;
    }


    /**
     * Returns the Farsi name for a known English country name, or the input unchanged otherwise.
     * It throws NullPointerException on a null name, because toLowerCase is called on it first.
     */
    public static String getFarsiCountryName(String englishName) {
        String englishLower = englishName.toLowerCase(Locale.ROOT);
        // A list of country names in Farsi with English names as keys
        switch (englishLower) {
            case "afghanistan":
                return "افغانستان";
            case "algeria":
                return "الجزایر";
            case "andorra":
                return "آندورا";
            case "angola":
                return "آنگولا";
            case "argentina":
                return "آرژانتین";
            case "armenia":
                return "ارمنستان";
            case "australia":
                return "استرالیا";
            case "austria":
                return "اتریش";
            case "azerbaijan":
                return "آذربایجان";
            case "bahamas":
                return "باهاما";
            case "bangladesh":
                return "بنگلادش";
            case "barbados":
                return "باربادوس";
            case "belgium":
                return "بلژیک";
            case "belize":
                return "بلیز";
            case "bolivia":
                return "بولیوی";
            case "botswana":
                return "بوتسوانا";
            case "brazil":
                return "برزیل";
            case "canada":
                return "کانادا";
            case "chile":
                return "شیلی";
            case "china":
                return "چین";
            case "colombia":
                return "کلمبیا";
            case "cuba":
                return "کوبا";
            case "cyprus":
                return "قبرس";
            case "denmark":
                return "دانمارک";
            // Multi-word keys match only with this exact wording and single spaces, so "Dominican
            // Rep." or a name padded with spaces falls through to the default.
            case "dominican republic":
                return "جمهوری دومینیکن";
            case "ecuador":
                return "اکوادور";
            case "egypt":
                return "مصر";
            case "ethiopia":
                return "اتیوپی";
            case "finland":
                return "فنلاند";
            case "france":
                return "فرانسه";
            case "georgia":
                return "گرجستان";
            case "germany":
                return "آلمان";
            case "ghana":
                return "غنا";
            case "greece":
                return "یونان";
            case "haiti":
                return "هائیتی";
            case "hungary":
                return "مجارستان";
            case "iceland":
                return "ایسلند";
            case "india":
                return "هند";
            case "indonesia":
                return "اندونزی";
            case "iran":
                return "ایران";
            case "iraq":
                return "عراق";
            case "ireland":
                return "ایرلند";
            case "israel":
                return "اسرائیل";
            case "italy":
                return "ایتالیا";
            case "ivory coast":
                return "ساحل عاج";
            case "jamaica":
                return "جامائیکا";
            case "japan":
                return "ژاپن";
            case "jordan":
                return "اردن";
            case "kazakhstan":
                return "قزاقستان";
            case "kenya":
                return "کنیا";
            case "kyrgyzstan":
                return "قرقیزستان";
            case "lebanon":
                return "لبنان";
            case "libya":
                return "لیبی";
            case "liechtenstein":
                return "لیختن\u200cاشتاین";
            case "luxembourg":
                return "لوکزامبورگ";
            case "malaysia":
                return "مالزی";
            case "malta":
                return "مالت";
            case "mexico":
                return "مکزیک";
            case "monaco":
                return "موناکو";
            case "morocco":
                return "مراکش";
            case "mozambique":
                return "موزامبیک";
            case "namibia":
                return "نامیبیا";
            case "nepal":
                return "نپال";
            case "netherlands":
                return "هلند";
            case "new zealand":
                return "نیوزیلند";
            case "nigeria":
                return "نیجریه";
            case "norway":
                return "نروژ";
            case "pakistan":
                return "پاکستان";
            case "paraguay":
                return "پاراگوئه";
            case "peru":
                return "پرو";
            case "philippines":
                return "فیلیپین";
            case "poland":
                return "لهستان";
            case "portugal":
                return "پرتغال";
            case "qatar":
                return "قطر";
            case "russia":
                return "روسیه";
            case "san marino":
                return "سن مارینو";
            case "saudi arabia":
                return "عربستان سعودی";
            case "senegal":
                return "سنگال";
            case "singapore":
                return "سنگاپور";
            case "south africa":
                return "آفریقای جنوبی";
            case "south korea":
                return "کره جنوبی";
            case "spain":
                return "اسپانیا";
            case "sri lanka":
                return "سری\u200cلانکا";
            case "sudan":
                return "سودان";
            case "sweden":
                return "سوئد";
            case "switzerland":
                return "سوئیس";
            case "syria":
                return "سوریه";
            case "tajikistan":
                return "تاجیکستان";
            case "tanzania":
                return "تانزانیا";
            case "thailand":
                return "تایلند";
            case "trinidad and tobago":
                return "ترینیداد و توباگو";
            case "tunisia":
                return "تونس";
            case "turkey":
                return "ترکیه";
            case "uganda":
                return "اوگاندا";
            case "united arab emirates":
                return "امارات متحده عربی";
            case "united kingdom":
                return "بریتانیا";
            // Only "united states" matches; a source that sends "United States of America" or
            // "USA" gets that text back unchanged.
            case "united states":
                return "ایالات متحده آمریکا";
            case "uruguay":
                return "اروگوئه";
            case "uzbekistan":
                return "ازبکستان";
            case "vatican city":
                return "واتیکان";
            case "venezuela":
                return "ونزوئلا";
            case "vietnam":
                return "ویتنام";
            case "zambia":
                return "زامبیا";
            case "zimbabwe":
                return "زیمبابوه";
            default:
                // The original casing is returned, not the lowered copy, so "FRANCE" maps to Farsi
                // but "Atlantis" comes back exactly as given.
                return englishName; // If not found, return the original English name
        }
    }
}
