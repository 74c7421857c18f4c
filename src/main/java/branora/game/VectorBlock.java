package branora.game;

import java.util.Vector;

/**
 * vector of blocks
 */
class VectorBlock extends Vector
{
	public VectorBlock()
	{
		super();
	}
	
	/**
	 * Linear scan. It finds a match only when some Block reports equals for (row,col).
	 */
	public boolean  contain  (int row, int col)
	{
		int s = size();
      	for (int i=0;i<s;i++) 
		{
			Block b = (Block)elementAt(i);
			if (b.equals(row,col)) return true;
		}
		return false;
	}

	/**
	 * Removes from the end so no elements shift. Each block is removed before delBlock is called
	 * on it.
	 */
	public void deleteAll()
	{
		while (!this.isEmpty()) 
		{
			Block b = (Block)elementAt(size()-1); 
			this.removeElementAt(size()-1);
			b.delBlock();
		}
	}
}
