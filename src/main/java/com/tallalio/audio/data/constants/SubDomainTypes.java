/*
 * Enumeration of five named constants with no fields or methods.
 */
package com.tallalio.audio.data.constants;

public enum SubDomainTypes {
    API,
    DOWNLOAD,
    LOG,
    API2,
    LOG2
}
