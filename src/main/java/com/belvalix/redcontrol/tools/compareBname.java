/*
 * Orders buttonFactory objects alphabetically by getName, ignoring case, for sorting lists.
 */
package com.belvalix.redcontrol.tools;

import com.belvalix.redcontrol.mains.buttonFactory;

import java.util.Comparator;

public class compareBname implements Comparator<buttonFactory>
{
    @Override
    public int compare(buttonFactory t1, buttonFactory t2)
    {
        return t1.getName().compareToIgnoreCase(t2.getName());
    }
}
