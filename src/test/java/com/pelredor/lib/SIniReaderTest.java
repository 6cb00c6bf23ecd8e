/*
 * Checks SIniReader on a UTF-8 stream and on a GBK file. Values are found by section and key and
 * trimmed; the BOM, lines starting with ; or #, and lines with no = are skipped.
 */
package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class SIniReaderTest {

    @Test
    public void readsKeysBySectionAndSkipsTheRest() throws Exception {
        // top=1 comes before any section, so no section lookup finds it. [Cfg] appears twice and
        // both parts are read.
        String ini = "\uFEFFtop=1\r\n[Cfg]\r\n; Url=no\r\n# Url=no\r\n Url = http://h/a?b=c \r\nEmpty=\r\nnoequals\r\n"
                + "[Other]\r\nUrl=2\r\n[Cfg]\r\nMore=3\r\n";
        SIniReader r = new SIniReader(new ByteArrayInputStream(ini.getBytes(StandardCharsets.UTF_8)));
        assertEquals("http://h/a?b=c", r.getValue("Cfg", "Url"));
        assertEquals("", r.getValue("Cfg", "Empty"));
        assertEquals("3", r.getValue("Cfg", "More"));
        assertEquals("2", r.getValue("Other", "Url"));
        assertNull(r.getValue("Cfg", "top"));
        assertNull(r.getValue("Cfg", "noequals"));
        assertNull(r.getValue("None", "Url"));

        File gbk = File.createTempFile("ini", ".ini");
        // Written in GBK and read with that charset name, so the text survives only if the reader
        // decodes with the charset it is given.
        Files.write(gbk.toPath(), "[string]\nwelcome=正在进入游戏\n".getBytes("GBK"));
        assertEquals("正在进入游戏", new SIniReader(gbk.getPath(), "GBK").getValue("string", "welcome"));
        gbk.delete();
    }
}
