package com.landavex.foundation.propertyreader;

import de.schlichtherle.truezip.file.TFile;

/**
 * An adapter to handle {@link TFile}s using our {@link BeanPropertyReader}.
 */
public final class TFileBeanAdapter extends BeanPropertyReader.BeanAdapter<TFile> {
	private TFile m_adapted;

	@Override
	protected void setAdaptedObject(TFile adaptedObject) {
		this.m_adapted = adaptedObject;
	}

	/** @return the absolute, normalized path of the File */
	public String getPath() {
		// Read as property path; m_adapted is set only while BeanPropertyReader.readProperty runs.
		assert (m_adapted != null) : "'m_adapted' of method 'getPath' must not be null";
		return m_adapted.getNormalizedAbsolutePath();
	}
}
