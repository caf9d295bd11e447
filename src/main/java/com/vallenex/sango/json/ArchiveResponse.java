/*
 * Parse target for a server reply holding a list of file names, read through its getter.
 */
package com.vallenex.sango.json;

import java.util.List;

/**
 * 服务器存档列表应答：{"files": ["..."]}
 */
public class ArchiveResponse {
    private List<String> files;

    public List<String> getFiles() {
        return files;
    }
}
