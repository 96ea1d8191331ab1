/*
 * Static helpers that either fade a view out and then hide and disable it, or at once make it
 * visible, opaque and enabled; null views are ignored.
 */
package app.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;

public abstract class ViewAnimationUtils
{
  public static final void fadeOutAndHide( final View view, long duration )
  {
    if( view != null )
    {
      ViewPropertyAnimator view_propertyAnimator = view.animate();
      if( view_propertyAnimator != null )
      {
        // Alpha ends at 0.01 rather than 0, and the end action then hides the view anyway.
        view_propertyAnimator = view_propertyAnimator.alpha( 0.01F );
        if( view_propertyAnimator != null )
        {
          view_propertyAnimator = view_propertyAnimator.setDuration( duration );
          if( view_propertyAnimator != null )
          {
            // The end action is skipped if the animation is cancelled, so the view would stay
            // visible and enabled.
            view_propertyAnimator = view_propertyAnimator.withEndAction( () -> ViewAnimationUtils.hideAndDisable( view ) );
            if( view_propertyAnimator != null )
            {
              view_propertyAnimator.start();
            }
          }
        }
      }
    }
  }
  
  private static final void hideAndDisable( View view )
  {
    if( view != null )
    {
      // INVISIBLE keeps the view's layout space, unlike GONE.
      view.setVisibility( View.INVISIBLE );
    }
    if( view != null )
    {
      view.setEnabled( false );
    }
  }

  /**
   * Show the view.
   *
   * @param view View to be shown.
   */
  public static final void showAndEnable( View view )
  {
    // Undoes every effect of fadeOutAndHide: visibility, alpha and enabled state.
    if( view != null )
    {
      view.setVisibility( View.VISIBLE );
    }

    if( view != null )
    {
      // Ensure it's fully visible
      view.setAlpha( 1F );
    }
 
    if( view != null )
    {
      view.setEnabled( true );
    }
  }
  
}
