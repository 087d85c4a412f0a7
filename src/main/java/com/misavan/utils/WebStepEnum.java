package com.misavan.utils;

/**
 * 【h5资源状态:0正常  1需要下载  2下载中  3解压中  4校验中  5下载出错  6解压出错 7校验出错  8成功  9复制中 10复制出错 11解压出错重试 12校验出错重试】
 */

public enum WebStepEnum {

    /**正常，已十分成功直接使用*/
    WEBSTEP_NORMAL(0),

    /**状态:1需要下载*/
    WEBSTEP_NEEDDOWN(1),
    /**状态:2下载中*/
    WEBSTEP_DOWNING(2),
    /**状态:3解压中*/
    WEBSTEP_UNZIPING(3),
    /**状态:4校验中*/
    WEBSTEP_VERIFI(4),
    /**状态:5下载出错*/
    WEBSTEP_DOWNERROR(5),
    /**状态:6解压出错*/
    WEBSTEP_UNZIPINGERROR(6),
    /**状态:7校验出错*/
    WEBSTEP_VERIFIERROR(7),
    /**状态:8成功*/
    WEBSTEP_SUCCESS(8),
    /**状态:9复制中*/
    WEBSTEP_COPYING(9),
    /**状态:10复制出错*/
    WEBSTEP_COPYERROR(10),
    /**状态:11解压出错重试*/
    WEBSTEP_UNZIPINGERROR_RETRY(11),
    /**状态:12校验出错重试*/
    WEBSTEP_VERIFIERROR_RETRY(12),;

    private final int value;

    WebStepEnum(int value){
        this.value = value;
    }

    /**
     * 获取核心value的值
     * @return value
     */
    public int getValue() {
        return value;
    }

    /**
     * Unknown codes map to WEBSTEP_NORMAL, so a bad stored value reads as a ready resource rather
     * than failing.
     */
    public static WebStepEnum formate(int out)
    {
        WebStepEnum[] list = WebStepEnum.values();
        for(WebStepEnum enums : list)
        {
            // Linear scan over the 13 constants; the codes must stay unique or the first match
            // wins.
            if(enums.getValue() == out)
            {
                return enums;
            }
        }
        return WEBSTEP_NORMAL;
    }




}
