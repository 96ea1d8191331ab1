/*
 * Base activity that sets up a layout with one fragment container and, only on first creation,
 * asks the subclass for a fragment and a tag to add to it.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalrerel.hqxlivestream.BaseActivity;
import com.jalrerel.hqxlivestream.R;

public abstract class FragmentHostActivity extends BaseActivity
{
  /**
   * A non-static inner class, so each instance needs an enclosing activity; it only pairs a
   * fragment with its tag.
   */
  public class FragmentTarget
  {
    private Fragment fragment;
    private String tag;

    public FragmentTarget( Fragment fragment, String tag )
    {
      this.fragment = fragment;
      this.tag = tag;
    }

    public Fragment getFragment()
    {
      return fragment;
    }
    
    public String getTag()
    {
      return tag;
    }
  }

  public FragmentHostActivity()
  {
    super();
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_fragment );
    initNotificationBar();

    // Fragment container
    FragmentManager fm = getSupportFragmentManager();
 
    // After the activity is recreated, the fragment manager has already restored the fragment, so
    // this check prevents a duplicate and skips createFragmentTarget.
    if( fm.findFragmentById( R.id.fragment_container ) == null )
    {
      FragmentTarget target = createFragmentTarget();
      Fragment fragment = target.getFragment();
      String tag = target.getTag();

      fm.beginTransaction()
        .add( R.id.fragment_container, fragment, tag )
        .commit();
    }
  }

  /**
   * Implement this method to provide explicit fragment details.
   *
   * @return Provide FragmentTarget with fragment and tag
   */
  abstract protected FragmentHostActivity.FragmentTarget createFragmentTarget();
}
