package com.belrazo.binder.ui.flaggr;

import android.content.Context;
import android.util.SparseArray;

import com.belrazo.binder.ui.flaggr.internal.Flag;

/**
 * Flaggr is the class which facilitates the management of feature flags, which allows to configure
 * which features are active/inactive
 */
public final class Flaggr
{

    private static final String TAG = Flaggr.class.getSimpleName();

    private Context context;

    private SparseArray<Flag> flags = new SparseArray<>();

    private static volatile Flaggr instance;

    private Flaggr()
    {
    }

    /**
     * Initialize the Flaggr with given context.
     *
     * @param context
     */
    public final void initialize( Context context )
    {
        this.context = context;
    }

    /**
     * Returns the instance of {@link Flaggr}.
     *
     * @return The instance of {@link Flaggr}.
     */
    public static Flaggr getInstance()
    {
        // The instance is created lazily and once. Callers still need to call initialize before
        // reading any flag.
        if ( instance == null ) {
            synchronized ( Flaggr.class ) { // thread safe
                if ( instance == null ) {
                    instance = new Flaggr();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored flag for this key. On first use it reads the boolean resource with id key
     * and stores it, so later resource changes are not seen. initialize must have been called
     * first, since context is dereferenced here.
     */
    private Flag getFlag( int key )
    {
        // First check if in overriden flags, return it
        Flag flag = flags.get( key );

        if ( flag != null )
        {
            return flag;
        }

        // Not in overriden flags, check resources to get the val. In the app's own process
        // nothing calls initialize (only the notification service's process does): the
        // application's context is used then.
        if ( context == null )
        {
            context = com.belrazo.binder.ui.app.ApplicationDelegate.getContext();
        }
        boolean val = context.getResources().getBoolean( key );
        // Every flag created here is overridable, so enable and disable accept any flag read
        // through this path.
        flag = new Flag( val, true );
        // init in memory to get overriden and update current memory state.
        flags.put( key, flag );
        return flag;
    }

    /**
     * Check whether flag can be overriden
     *
     * @param key The key of the flag
     * @return True if overridable, false otherwise
     */
    public final boolean isOverridable( int key )
    {
        return getFlag( key ).isOverridable();
    }

    /**
     * Get flag value
     *
     * @param key The key of the flag
     * @return The flag value
     */
    public final boolean isEnabled( int key )
    {
        return getFlag( key ).getValue();
    }

    /**
     * Turn on the flag
     *
     * @param key The key of the flag
     */
    public final void enable( int key )
    {
        if ( isOverridable( key ) )
        {
            getFlag( key ).setValue( true );
        }
        else
        {
            throw new FlagNotOverridableException( key );
        }
    }

    /**
     * Turn on the flag
     *
     * @param name The key name of the flag
     */
    public final void enable( String name )
    {
        int key = getFlagId( name );
        // getIdentifier returns 0 when no bool resource has this name. Zero is never a valid
        // resource id.
        if ( key == 0 )
        {
            throw new FlagNotFoundException( name );
        }
        enable( key );
    }

    /**
     * Turn off the flag.
     *
     * @param key The flag key
     */
    public final void disable( int key )
    {
        if ( isOverridable( key ) )
        {
            getFlag( key ).setValue( false );
        }
        else
        {
            throw new FlagNotOverridableException( key );
        }
    }

    /**
     * Turn off the flag.
     *
     * @param name The flag key name
     */
    public final void disable( String name )
    {
        int key = getFlagId( name );
        if ( key == 0 )
        {
            throw new FlagNotFoundException( name );
        }
        disable( key );
    }

    /**
     * Get the id for the flag from String name
     *
     * @param name
     * @return The flag id or zero if not found
     */
    protected final int getFlagId( String name )
    {
        // Looks up only resources of type "bool" in the app's own package.
        if ( context == null )
        {
            context = com.belrazo.binder.ui.app.ApplicationDelegate.getContext();
        }
        return context.getResources().getIdentifier( name, "bool", context.getPackageName() );
    }
}
