/*
 * Abstract Fragment subclass with no members, serving as a common base type.
 */
package app.share;

import androidx.fragment.app.Fragment;

public abstract class BaseShareFragment extends Fragment {
}
