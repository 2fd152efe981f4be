// Stand-in for the snowdream Android updater (not served here): what the update info at checkUrl says,
// read from <info><packageName/><versionCode/><versionName/><apkUrl/><updateTips/></info>.
package com.github.snowdream.android.app;

import org.w3c.dom.Element;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class UpdateInfo {
    final String packageName;
    final int versionCode;
    final String versionName;
    final String apkUrl;
    final String updateTips;

    UpdateInfo(InputStream xml) throws Exception {
        Element info = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
        packageName = text(info, "packageName");
        versionCode = Integer.parseInt(text(info, "versionCode"));
        versionName = text(info, "versionName");
        apkUrl = text(info, "apkUrl");
        updateTips = text(info, "updateTips");
    }

    private static String text(Element info, String tag) {
        return info.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
