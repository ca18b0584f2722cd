/*
 * Key names of the maps and JSON results built here, used through name().
 */
package com.selravel.office.constants;

public enum ResultKey {
    newFileName, filePath, fileName,
    code, name, message, data, action,
}
