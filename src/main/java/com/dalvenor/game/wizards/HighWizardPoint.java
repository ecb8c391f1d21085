/*
 * A hex map point placed at an off-map coordinate that stands for a wizard requirement rather than
 * a place; isRequiredWizard decides whether a given wizard meets it. The answer comes from a bound
 * specific wizard if one is set, otherwise from a filter of other such points to exclude or
 * include, and last from the description text. Saving and loading go through the static tempSaved
 * registry: each captureState or restoreState call registers the point under an id taken from its
 * game object, and filter references are written and resolved as those ids. On restore, a point
 * named in a filter is found only if it was registered earlier in the same pass.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class HighWizardPoint extends HexMapPoint
{
  public static final String HIGH_WIZARD_POINT = "HighWizardPoint";

  private static final String DESCRIPTION = "HighWizardDesc";
  private static final String SPECIFIC_WIZARD = "HighWizardName";
  private static final String HAS_FILTER = "FilterUsed";
  private static final String FILTER_EXCLUDE = "FilterExclude";
  private static final String FILTER_INCLUDE = "FilterInclude";
  private static final String FILTER_FARTHEST = "FilterFarthest";

  private static final int OFF_COORD = -9999;

  private String description;

  private HexPointFilter filter;
  private Wizard specificWizard;

  // used for saving and loading this point
  private static ArrayList tempSaved = new ArrayList();
  /**
   * Copied from the game object's id on capture or restore; getTempSavedId prefixes "L", so id 42
   * gives "L42", the form the filter lists store and findWizPoint compares.
   */
  private long tempSavedId;

  /**
   * Starts an empty registry; without it, points from an earlier pass stay findable, and since
   * findWizPoint returns the first match, an equal id could resolve to an old point.
   */
  public static void resetTempSaved()
  {
    tempSaved = new ArrayList();
  }

  public String getTempSavedId()
  {
    return "L"+tempSavedId;
  }

  public HighWizardPoint( String desc , HexPointFilter filter )
  {
    super(OFF_COORD,OFF_COORD);
    description = desc;
    this.filter = filter;
    specificWizard = null;
  }

  public void captureState( GameObject go )
  {
    go.setThisAttribute(HIGH_WIZARD_POINT);
    go.setThisAttribute(DESCRIPTION,description);

    if ( specificWizard != null )
    {
      go.setThisAttribute(SPECIFIC_WIZARD,specificWizard.getName());
    }

    // Set before the filter lists are written, so a filter that names this point stores its
    // current id.
    tempSavedId = go.getId();
    if ( filter != null )
    {
      go.setThisAttribute(HAS_FILTER);
      savePointsAsIds(go,FILTER_EXCLUDE,filter.getExclude());
      savePointsAsIds(go,FILTER_INCLUDE,filter.getInclude());
      savePointsAsIds(go,FILTER_FARTHEST,filter.getFarthest());
    }
    tempSaved.add(this);
  }

  /**
   * Each element must be a HighWizardPoint or the cast throws; a null or empty collection writes
   * no attribute, which getPointsFromIds reads back as null.
   */
  private void savePointsAsIds( GameObject go , String key , Collection in )
  {
    if ( in != null )
    {
      ArrayList ret = new ArrayList();
      Iterator i = in.iterator();
      while( i.hasNext() )
      {
        HighWizardPoint pos = (HighWizardPoint)i.next();
        ret.add(pos.getTempSavedId());
      }
      if ( ret.size() > 0 )
      {
        go.setThisAttributeList(key,ret);
      }
    }
  }

  public void restoreState( GameController controller , GameObject go )
  {
    description = go.getThisAttribute(DESCRIPTION);
    if ( go.hasThisAttribute(SPECIFIC_WIZARD) )
    {
      specificWizard = controller.findWizardByName(go.getThisAttribute(SPECIFIC_WIZARD));
    }

    tempSavedId = go.getId();
    // Cleared first so a reused object does not keep an earlier filter when the saved one had
    // none.
    filter = null;
    if ( go.hasThisAttribute(HAS_FILTER))
    {
     filter = new HexPointFilter();
     filter.setExclude( getPointsFromIds(go,FILTER_EXCLUDE) );
        filter.setInclude( getPointsFromIds(go,FILTER_INCLUDE) );
        filter.setFarthest( getPointsFromIds(go,FILTER_FARTHEST) );
    }
    tempSaved.add(this);
  }

  /**
   * Returns null when the attribute is missing or empty, mirroring savePointsAsIds; ids with no
   * registered point are skipped, so the result can be shorter than what was saved, or even empty.
   */
  private Collection getPointsFromIds( GameObject go , String key )
  {
    Collection ids = go.getThisAttributeList(key);
    if ( ids != null && ids.size() > 0 )
    {
      ArrayList ret = new ArrayList();
      Iterator i = ids.iterator();
      while( i.hasNext() )
      {
        String id = (String)i.next();
        HighWizardPoint point = findWizPoint(id);
        if ( point != null )
        {
          ret.add(point);
        }
      }
      return ret;
    }
    return null;
  }

  private static HighWizardPoint findWizPoint( String id )
  {
    Iterator i = tempSaved.iterator();
    while( i.hasNext() )
    {
      HighWizardPoint testPos = (HighWizardPoint)i.next();
      if ( testPos.getTempSavedId().equals(id) )
      {
        return testPos;
      }
    }
    return null;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * True only when both points are bound to a specific wizard and obj's bound wizard equals this
   * one's; two unbound points never compare equal.
   */
  public boolean equals( Object obj )
  {
    if ( obj != null && obj instanceof HighWizardPoint )
    {
      HighWizardPoint wpos = (HighWizardPoint)obj;

      return ( isSpecific() && wpos.isSpecific() && wpos.isRequiredWizard(specificWizard) );
    }
    return false;
  }

  public boolean isSpecific()
  {
    return specificWizard != null;
  }

  /**
   * Order matters: a bound wizard decides alone; then any matching exclusion vetoes; then any
   * matching inclusion accepts; entries that are not HighWizardPoints are ignored, and each entry
   * is tested recursively through its own rules.
   */
  public boolean isRequiredWizard( Wizard wizard )
  {
    if ( specificWizard != null )
    {
      return specificWizard.equals(wizard);
    }

    if ( filter != null )
    {
      if ( filter.getExclude() != null )
      {
        Iterator i = filter.getExclude().iterator();
        while( i.hasNext() )
        {
          HexMapPoint pos = (HexMapPoint)i.next();
          if ( pos instanceof HighWizardPoint )
          {
            HighWizardPoint wpos = (HighWizardPoint)pos;
            if ( wpos.isRequiredWizard(wizard) )
            {
              return false;
            }
          }
        }
      }

      if ( filter.getInclude() != null )
      {
        Iterator i = filter.getInclude().iterator();
        while( i.hasNext() )
        {
          HexMapPoint pos = (HexMapPoint)i.next();
          if ( pos instanceof HighWizardPoint )
          {
            HighWizardPoint wpos = (HighWizardPoint)pos;
            if ( wpos.isRequiredWizard(wizard) )
            {
              return true;
            }
          }
        }
      }
    }

    // Fallback: exact "HIGHWIZARD", any description containing "ALL", or one containing the
    // wizard's upper-cased name, e.g. a wizard named Oren matches a description containing "OREN";
    // the description side is case-sensitive.
    return ( description.equals("HIGHWIZARD") ||
             description.indexOf("ALL") >= 0 ||
             (description.indexOf(wizard.getName().toUpperCase()) >= 0 ) );
  }

  /**
   * Binding a wizard makes isRequiredWizard ignore the filter and description; passing null
   * unbinds it.
   */
  public void specifyWizard( Wizard wizard )
  {
    specificWizard = wizard;
  }

}
