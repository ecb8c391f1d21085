/*
 * Swing panel with three attribute bars for knowledge, perception and power, each created with 100
 * and labelled through a shared label group. Task earnings feed the bars two ways: addRealValue
 * adds a task's earnings to each real value, addProjectedValue adds them to the projected value,
 * and resetProjectedValue clears that. captureState and restoreState persist each bar's key under
 * a fixed attribute name, and achievedGoals is true only when all three bars report their goal
 * met.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.general.swing.AttributeBar;
import com.dalvenor.general.swing.UniformLabelGroup;

import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JPanel;

public class PlayerStats extends JPanel
{
  private static final String KNOWLEDGE = "knowledge";
  private static final String PERCEPTION = "perception";
  private static final String POWER = "power";

  private AttributeBar knowledgeBar;
  private AttributeBar perceptionBar;
  private AttributeBar powerBar;

  /**
   * The bars are built here, so getters and captureState work right after construction.
   */
  public PlayerStats( Player player )
  {
    initComponents();
  }

  public void captureState( GameObject go )
  {
    // Attribute names must stay the same as those restoreState reads, or saved bar states are
    // lost.
    go.setThisAttribute(KNOWLEDGE,knowledgeBar.getKey());
    go.setThisAttribute(PERCEPTION,perceptionBar.getKey());
    go.setThisAttribute(POWER,powerBar.getKey());
  }

  public void restoreState( GameObject go )
  {
    knowledgeBar.readKey(go.getThisAttribute(KNOWLEDGE));
    perceptionBar.readKey(go.getThisAttribute(PERCEPTION));
    powerBar.readKey(go.getThisAttribute(POWER));
  }

  public void initComponents()
  {
    // Three rows in one column with 2-pixel gaps, filled in the order the lines are added below.
    setLayout( new GridLayout(3,1,2,2) );
    // Each bar sits in a Box line the group creates with its label.
    UniformLabelGroup group = new UniformLabelGroup();
    Box line;
    line = group.createLabelLine("Knowledge");
    knowledgeBar = new AttributeBar(100);
    knowledgeBar.setName("Knowledge");
    line.add( knowledgeBar );
    add(line);

    line = group.createLabelLine("Perception");
    perceptionBar = new AttributeBar(100);
    perceptionBar.setName("Perception");
    line.add( perceptionBar );
    add(line);

    line = group.createLabelLine("Power");
    powerBar = new AttributeBar(100);
    powerBar.setName("Power");
    line.add( powerBar );
    add(line);
  }

  /**
   * Adds the task's three earnings, one to each bar, to the real values; addProjectedValue does
   * the same on the projected side.
   */
  public void addRealValue( TaskCard task )
  {
    knowledgeBar.adjustRealValue(task.getKnowledgeEarnings());
    perceptionBar.adjustRealValue(task.getPerceptionEarnings());
    powerBar.adjustRealValue(task.getPowerEarnings());
  }

  public void resetProjectedValue()
  {
    knowledgeBar.resetProjectedValue();
    perceptionBar.resetProjectedValue();
    powerBar.resetProjectedValue();
  }

  public void addProjectedValue( TaskCard task )
  {
    knowledgeBar.adjustProjectedValue(task.getKnowledgeEarnings());
    perceptionBar.adjustProjectedValue(task.getPerceptionEarnings());
    powerBar.adjustProjectedValue(task.getPowerEarnings());
  }

  public AttributeBar getKnowledgeBar()
  {
    return knowledgeBar;
  }

  public AttributeBar getPerceptionBar()
  {
    return perceptionBar;
  }

  public AttributeBar getPowerBar()
  {
    return powerBar;
  }

  public boolean achievedGoals()
  {
    return ( knowledgeBar.achievedGoal() &&
             perceptionBar.achievedGoal() &&
             powerBar.achievedGoal() );
  }

}
