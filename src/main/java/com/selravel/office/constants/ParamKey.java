/*
 * Names of the option fields read from the JSON params. Code looks a field up by a constant's
 * name(), so renaming a constant changes the key callers must send.
 */
package com.selravel.office.constants;

public enum ParamKey {
    url, fileType, fileName, isDeleteFile,
    initTitle, initBody,
    docDownloadTitle, docDownloadBody, docRequestHeaders,
    installOfflineCore, coreLocalPath, coreUrl, coreRequestHeaders,
    topBarBgColor,
    waterMarkText, waterMarkTextSep, waterMarkFontColor, waterMarkFontSize, waterMarkDegree,
    videoUrl,
    imageUrls, imageCurrentIndex, imageIndexType,
}
