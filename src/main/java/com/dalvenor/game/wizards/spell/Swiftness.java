/*
 * Turn spell, castable by button or automatically, that sets woods swiftness, mountain swiftness
 * or both on the caster, depending on two constructor flags. The name and icon follow the same
 * flags, and demon daze blocks casting.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.Player;

public class Swiftness extends Spell
{
  private boolean woods;
  private boolean mountains;

  public Swiftness( boolean woods, boolean mountains )
  {
    this.woods = woods;
    this.mountains = mountains;
  }

  public String getSpellName()
  {
    String name = "Swiftness";
    // Both flags set, or neither, give plain "Swiftness" and the "mix" icon.
    if( woods && !mountains )
    {
      name = "Woods "+name;
    }
    else if( !woods && mountains )
    {
      name = "Mountain "+name;
    }
    return name;
  }

  public String getIconName()
  {
    if( woods && !mountains )
    {
      return "wood";
    }
    else if( !woods && mountains )
    {
      return "mountain";
    }
    return "mix";
  }

  public boolean isButtonCast()
  {
    return true;
  }

  public boolean canAutoCast()
  {
    return true;
  }

  public boolean isTurnSpell()
  {
    return true;
  }

  public void successfulCast( Player player )
  {
    // Each flag is applied on its own, so both may be set.
    if( woods )
    {
      player.setWoodsSwiftness( true );
    }
    if( mountains )
    {
      player.setMountainSwiftness( true );
    }
  }

  public boolean meetsPrerequisites( Player player )
  {
    if( player.isDemonDazed() )
    {
      displayMessage("You cannot cast this spell while you are demon dazed.");
      return false;
    }
    return true;
  }
}
