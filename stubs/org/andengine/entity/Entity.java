// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;

/**
 * Tree node: position (top-left, relative to the parent), scale, colour, alpha, visibility,
 * z-index, tag, update handlers and entity modifiers. Updated by the engine every frame
 * (also when invisible); children after the node's own modifiers and handlers.
 */
public class Entity implements IEntity {
    private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
        @Override
        public int compare(final IEntity pA, final IEntity pB) {
            return Integer.compare(pA.getZIndex(), pB.getZIndex());
        }
    };

    protected float mX;
    protected float mY;
    protected float mScaleX = 1;
    protected float mScaleY = 1;
    protected float mScaleCenterX;
    protected float mScaleCenterY;
    protected float mRed = 1;
    protected float mGreen = 1;
    protected float mBlue = 1;
    protected float mAlpha = 1;
    protected boolean mVisible = true;
    protected boolean mDisposed;
    protected int mZIndex;
    protected int mTag;
    private IEntity mParent;
    private final ArrayList<IEntity> mChildren = new ArrayList<>();
    private boolean mChildrenSortPending;
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<>();

    public Entity() {
        this(0, 0);
    }

    public Entity(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    // ---- tree ----

    @Override
    public boolean hasParent() {
        return mParent != null;
    }

    @Override
    public IEntity getParent() {
        return mParent;
    }

    @Override
    public void setParent(final IEntity pEntity) {
        mParent = pEntity;
    }

    /**
     * No parent check here: AndEngine's attachChild throws IllegalStateException for an entity
     * that already has a parent, while this stub just overwrites the parent and leaves the entity
     * in the old parent's child list too.
     */
    public void attachChild(final IEntity pEntity) {
        mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    @Override
    public boolean detachChild(final IEntity pEntity) {
        if (mChildren.remove(pEntity)) {
            pEntity.setParent(null);
            return true;
        }
        return false;
    }

    public void detachChildren() {
        for (final IEntity child : mChildren) {
            child.setParent(null);
        }
        mChildren.clear();
    }

    @Override
    public boolean detachSelf() {
        final IEntity parent = mParent;
        return parent != null && parent.detachChild(this);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public IEntity getChildByIndex(final int pIndex) {
        return mChildren.get(pIndex);
    }

    public void sortChildren() {
        sortChildren(true);
    }

    /** Stable sort by z-index; false defers it to the next update. */
    public void sortChildren(final boolean pImmediate) {
        if (pImmediate) {
            Collections.sort(mChildren, Z_INDEX_COMPARATOR);
            mChildrenSortPending = false;
        } else {
            mChildrenSortPending = true;
        }
    }

    @Override
    public boolean isDisposed() {
        return mDisposed;
    }

    @Override
    public void dispose() {
        // Setting the flag is all this does, so a second call changes nothing here, where
        // AndEngine's Entity throws AlreadyDisposedException when disposed twice.
        mDisposed = true;
    }

    // ---- properties ----

    @Override
    public int getZIndex() {
        return mZIndex;
    }

    public void setZIndex(final int pZIndex) {
        mZIndex = pZIndex;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(final int pTag) {
        mTag = pTag;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(final boolean pVisible) {
        mVisible = pVisible;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    public void setX(final float pX) {
        mX = pX;
    }

    public void setY(final float pY) {
        mY = pY;
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    @Override
    public void setScale(final float pScale) {
        mScaleX = pScale;
        mScaleY = pScale;
    }

    @Override
    public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
        mScaleCenterX = pScaleCenterX;
        mScaleCenterY = pScaleCenterY;
    }

    public void setAlpha(final float pAlpha) {
        mAlpha = pAlpha;
    }

    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
        setColor(pRed, pGreen, pBlue);
        mAlpha = pAlpha;
    }

    // ---- update ----

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    @Override
    public final void onUpdate(final float pSecondsElapsed) {
        onManagedUpdate(pSecondsElapsed);
    }

    protected void onManagedUpdate(final float pSecondsElapsed) {
        // AndEngine applies a deferred sort when drawing; as nothing is drawn here, the pending
        // sort runs at the start of the update instead.
        if (mChildrenSortPending) {
            sortChildren(true);
        }
        for (int i = mEntityModifiers.size() - 1; i >= 0; i--) {
            if (i < mEntityModifiers.size()) {
                final IEntityModifier modifier = mEntityModifiers.get(i);
                modifier.onUpdate(pSecondsElapsed, this);
                if (modifier.isFinished()) {
                    mEntityModifiers.remove(modifier);
                }
            }
        }
        for (int i = mUpdateHandlers.size() - 1; i >= 0; i--) {
            if (i < mUpdateHandlers.size()) {
                mUpdateHandlers.get(i).onUpdate(pSecondsElapsed);
            }
        }
        for (final IEntity child : mChildren.toArray(new IEntity[0])) {
            if (child.getParent() == this) {
                child.onUpdate(pSecondsElapsed);
            }
        }
    }

    // ---- draw (never called by the engine: nothing is drawn) ----

    protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
    }
}
