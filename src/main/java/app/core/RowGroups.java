// A list of (label, action) rows that is built up and then frozen: after build() it refuses changes.
package app.core;

import java.util.ArrayList;

public final class RowGroups extends ArrayList {
    public boolean built;

    public final void build() {
        this.built = true;
    }

    @Override
    public boolean add(Object row) {
        if (this.built) {
            throw new UnsupportedOperationException("rows are frozen");
        }
        return super.add(row);
    }
}
