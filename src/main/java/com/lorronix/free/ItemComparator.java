/*
 * Orders AgendaEvent objects by start date. A task whose start date is 0 counts as undated and
 * goes after every dated item. Anything that fails the cast is logged and treated as equal.
 */
package com.lorronix.free;

import java.util.Comparator;

//This comparator compares the start dates of agenda events; undated tasks go last
public class ItemComparator implements Comparator
{
    public final int compare(Object a, Object b)
    {

        try{
            // se a data de ‘a’ e maior, retorna 1, se nao, retorna -1
            // two undated tasks are equal, so the order holds both ways
            if(((AgendaEvent) a).isTask()&& ((AgendaEvent)a).getStartDate() == 0)return (((AgendaEvent) b).isTask()&& ((AgendaEvent)b).getStartDate() == 0) ? 0 : 1;
            // Reached only when a is dated, so an undated b sorts after it; for example, a
            // starting at 500 against an undated task b gives -1.
            if(((AgendaEvent) b).isTask()&& ((AgendaEvent)b).getStartDate() == 0)return -1;
            
            if(((AgendaEvent) a).getStartDate() == ((AgendaEvent) b).getStartDate()) return 0;
            if(((AgendaEvent) a).getStartDate() > ((AgendaEvent) b).getStartDate()) return 1;
            if(((AgendaEvent) a).getStartDate() < ((AgendaEvent) b).getStartDate()) return -1;
            
        }catch(Exception e){
        	Loguj.to("KOMPARATOR:"+ e);
        }

        return 0;

    }
}
