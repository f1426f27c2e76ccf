/*
 * Plain holder for one home page setup: a page name and page guid, the guids of a server, a
 * controller and a splicer, and four lists of module or camera guids. There is no logic; each
 * getter returns the stored value, so unset lists come back as null rather than empty.
 */
package com.jalrotro.kommander.model;

import java.util.List;

/**
 * KommanderGo首页配置模型
 */
public class HomePageConfig {
    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrServerGuid() {
        return strServerGuid;
    }

    public void setStrServerGuid(String strServerGuid) {
        this.strServerGuid = strServerGuid;
    }

    private String strName;//页面名称
    private String strServerGuid;//服务器Guid
    private String strCommanderGuid;//中控Guid
    private String strSplicerGuid;// 拼控器GUID
    /**
     * These list fields start with a capital letter, so their setters assign them without this;
     * each setter stores the caller's list reference, so later changes the caller makes to that
     * list show here.
     */
    private List<String> ListSendCard;//发送卡模块
    private List<String> ListPower;//电源模块
    private List<String> ListCamera;//摄像机GUID
    private List<String> ListEnv;//环境模块

    public String getStrCommanderGuid() {
        return strCommanderGuid;
    }

    public void setStrCommanderGuid(String strCommanderGuid) {
        this.strCommanderGuid = strCommanderGuid;
    }

    public List<String> getListCamera() {
        return ListCamera;
    }

    public void setListCamera(List<String> listCamera) {
        ListCamera = listCamera;
    }

    public String getStrGuidPage() {
        return strGuidPage;
    }

    public void setStrGuidPage(String strGuidPage) {
        this.strGuidPage = strGuidPage;
    }

    private String strGuidPage;

    public String getStrSplicerGuid() {
        return strSplicerGuid;
    }

    public void setStrSplicerGuid(String strSplicerGuid) {
        this.strSplicerGuid = strSplicerGuid;
    }

    public List<String> getListSendCard() {
        return ListSendCard;
    }

    public void setListSendCard(List<String> listSendCard) {
        ListSendCard = listSendCard;
    }

    public List<String> getListPower() {
        return ListPower;
    }

    public void setListPower(List<String> listPower) {
        ListPower = listPower;
    }

    public List<String> getListEnv() {
        return ListEnv;
    }

    public void setListEnv(List<String> listEnv) {
        ListEnv = listEnv;
    }


}
