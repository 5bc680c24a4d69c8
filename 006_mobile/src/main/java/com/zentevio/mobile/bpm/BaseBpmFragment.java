/*
 * Empty GFragment subclass giving BPM fragments a common base type.
 */
package com.zentevio.mobile.bpm;

import com.zentevio.mobileapp.framework.GFragment;

public class BaseBpmFragment extends GFragment{

}
