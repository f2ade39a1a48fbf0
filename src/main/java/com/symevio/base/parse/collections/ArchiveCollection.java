/*
 * Response model whose single ArchiveElement payload sits beside the inherited error status.
 */
package com.symevio.base.parse.collections;

import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.elements.ArchiveElement;

public class ArchiveCollection extends BaseElement {
    private ArchiveElement archive;

    public ArchiveElement getArchive() {
        return archive;
    }
}
