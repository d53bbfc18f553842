package com.landavex.foundation.file;

import com.landavex.foundation.utilities.ExceptionUtility;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class stores an object to the filesystem as XML document and reads it back.
 */
public final class PersistentList<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PersistentList.class);

    private final String m_AbsolutePath;

    /**
     * Constructs an entity for the given filesystem location.
     * Note that the constructor does not write onto the filesystem itself.
     *
     * @param absolutePath the absolute path of the xml file in the filesystem, not null.
     */
    public PersistentList(final String absolutePath) {
        assert absolutePath != null && absolutePath.length() > 0 : "Parameter 'absolutePath' of method 'PersistentList' "
                + "must not be empty";
        m_AbsolutePath = absolutePath;
    }

    /**
     * Returns the filesystem location of this entity.
     *
     * @return Absolute path of the xml file in the filesystem
     */
    public String getAbsolutePath() {
        return m_AbsolutePath;
    }

    /**
     * Reads the stored object from the file system.
     *
     * @return The decoded object or null if the file does not exist or cannot be decoded.
     */
    @SuppressWarnings("unchecked")
    public T read() {
        final TFile xmlFile = new TFile(getAbsolutePath());
        if (xmlFile.exists()) {
            try (BufferedInputStream inputStream = new BufferedInputStream(new TFileInputStream(xmlFile));
                 XMLDecoder decoder = new XMLDecoder(inputStream);) {
                return (T) decoder.readObject();
            } catch (final Throwable e) {
                LOGGER.warn("Unable to decode: " + xmlFile.getAbsolutePath() + " - " + ExceptionUtility.collectAll(e));
                return null;
            }
        }
        return null;
    }

    /**
     * Writes the given object to the file system as XML document.
     *
     * @param toBeSaved The object to be written.
     */
    public void save(final T toBeSaved) {
        try (BufferedOutputStream fs = new BufferedOutputStream(new FileOutputStream(new TFile(getAbsolutePath())));
                    XMLEncoder encoder = new XMLEncoder(fs);) {
            encoder.writeObject(toBeSaved);
        } catch (final IOException e) {
            LOGGER.warn("Unable to save file '" + getAbsolutePath() + "' - " + ExceptionUtility.collectAll(e));
        }
    }
}
