/*
 * Captures an activity, an entity, a track label and a track list, so that a later call to invoke
 * opens the manage dialog with them. Through FunctionRef and ValueProvider it acts as a callable
 * that takes no arguments.
 */
package app.core;

import android.app.Activity;

import java.util.ArrayList;

public final class ManageEntityAction extends FunctionRef implements ValueProvider {
    public final Activity $activity;
    public final SmartEntity $this_manage;
    public final String $trackLabel;
    public final ArrayList $tracks;

    public ManageEntityAction(Activity activity, SmartEntity entity, String trackLabel, ArrayList tracks) {
        // Arity 0 matches invoke, which takes no arguments.
        super(0, AppInitializer.class, "manage", "showSmartHome$renderEntities$openEntityMenu$manage(Landroid/app/Activity;Lru/brivotra/launcher/SmartEntity;Ljava/lang/String;Ljava/util/List;)V");
        this.$activity = activity;
        this.$this_manage = entity;
        this.$trackLabel = trackLabel;
        this.$tracks = tracks;
    }

    @Override
    public final Object getValue() {
        // Passes only the entity's name, not the entity itself, along with the captured label and
        // list.
        DialogFactory.showChoiceDialog(this.$activity, this.$this_manage.name, this.$trackLabel, this.$tracks);
        return Unit.INSTANCE;
    }
}
