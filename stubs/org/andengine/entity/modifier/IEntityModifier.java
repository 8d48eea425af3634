// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {

    interface IEntityModifierListener {
        void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem);

        void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem);
    }
}
