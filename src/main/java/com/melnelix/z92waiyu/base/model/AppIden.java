package com.melnelix.z92waiyu.base.model;

/**
 * 描述：应用标识符
 */
public class AppIden {
    /*----------------------------语种----------------------------*/
    /*外语*/
    public static final String waiyu = "00";
    /*英语配音*/
    public static final String englishDub = "01";
    /*日语配音*/
    public static final String japanDub = "02";
    /*英语口语*/
    public static final String englishSpoken = "03";
    /*韩语速成*/
    public static final String koreanSpeediness = "04";
    /*配音工坊*/
    public static final String dub = "05";
    /*日语速成*/
    public static final String japanSpeediness = "06";
    /*日语口语*/
    public static final String japanSpoken = "07";
    /*粤语口语*/
    public static final String cantonese = "08";
    /*法语速成*/
    public static final String frenchSpeediness = "09";
    /*西班牙语自学*/
    public static final String learnSpanish = "10";
    /*德语速成*/
    public static final String germanSpeediness = "11";
    /*英语配音秀*/
    public static final String englishDubShow = "12";
    /*日语配音秀*/
    public static final String japanDubShow = "13";
    /*阿拉伯语*/
    public static final String learnArabic = "14";
    /*俄语速成*/
    public static final String russianSpeediness = "15";
    /*英语配音宝*/
    public static final String englishDubBao = "16";
    /*日语配音宝*/
    public static final String japanDubBao = "17";
    /*日语趣配音*/
    public static final String japanDubAmusing = "18";
    /*英语速成*/
    public static final String englishSpeediness = "19";
    /*商贸英语*/
    public static final String businessEnglish = "20";
    /*标准日本语*/
    public static final String standardJapanese = "21";
    /*零基础日语*/
    public static final String zeroBasicJapanese = "22";
    /*零基础英语*/
    public static final String zeroBasicEnglish = "23";
    /*流利英语会话*/
    public static final String fluencyEnglish = "24";
    /*流利日语会话*/
    public static final String fluencyJapanese = "25";
    /*新概念英语*/
    public static final String newConceptEnglish = "26";
    /*日语学配音*/
    public static final String dubLearnJapanese = "27";
    /*英语学配音*/
    public static final String dubLearnEnglish = "28";
    /*基础英语秀*/
    public static final String basicEnglishShow = "29";
    /*快速学英语*/
    public static final String fastLearnEnglish = "30";
    /*磨耳朵英语*/
    public static final String englishListen = "31";
    /*零基础韩语*/
    public static final String zeroBasicKorean = "32";
    /*新概念英语速成*/
    public static final String newConceptEnglishSpeediness = "33";
    /*英语口语速成*/
    public static final String englishSpokenUrgent = "34";
    /*零基础俄语*/
    public static final String zeroBasicRussian = "35";
    /*出国英语*/
    public static final String abroadEnglish = "36";
    /*新概念英语全新版*/
    public static final String NewConceptEnglishNewVersion = "37";
    /*标准日本语（全新版）*/
    public static final String standardJapaneseNewVersion = "38";
    /*英语音标速成*/
    public static final String englishSoundmarkSpeediness = "39";
    /*英语四级*/
    public static final String englishLevelFour = "40";
    /*剑桥英语*/
    public static final String cambridgeEnglish = "41";
}
