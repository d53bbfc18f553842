package com.landavex.foundation.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts folders only, e.g. for TFile.listFiles(new TDirectoryFileFilter()).
 */
public class TDirectoryFileFilter implements FileFilter
{
    @Override
    public boolean accept(File file)
    {
        return file.isDirectory();
    }
}
