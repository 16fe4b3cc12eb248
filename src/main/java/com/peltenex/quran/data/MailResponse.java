package com.peltenex.quran.data;

/**
 * Gson model of the answer to the donor mail post; its callers read nothing from it.
 */
public class MailResponse {
}
