/*
 * Prints each activity update and keeps the latest, so getWorked reports its worked count.
 */
package com.landavex.foundation.activity;

class WorkerContextWithWorked extends WorkerContext
{
   private Activity m_lastActivity;


   @Override
   protected void activityUpdated ( final Activity activity )
   {
      System.out.println ( activity );
      m_lastActivity = activity;
   }


   public int getWorked ()
   {
      // Throws NullPointerException if no activity update has arrived yet.
      return m_lastActivity.getWorked ();
   }
}
