/*
 * Three-component float vector whose operations mostly change the receiver in place, so callers
 * reuse Vector objects rather than receive new ones; produitScalaire and module return values
 * instead.
 */
package com.ValsaLix;

public class Vector
{
	float x;
	float y;
	float z;
	
	public Vector(float new_x, float new_y, float new_z)
	{
		x= new_x;
		y= new_y;
		z= new_z;
	}
	
	public void init()
	{
		x= 0.0f;
		y= 0.0f;
		z= 0.0f;
	}
	
	public void load(Vector vec)
	{
		x = vec.x;
		y = vec.y;
		z = vec.z;
	}
	
	public void initWithVector(float new_x, float new_y, float new_z)
	{
		x= new_x;
		y= new_y;
		z= new_z;
	}
	
	// addition
	public void add(Vector vec)
	{
		x += vec.x;
		y += vec.y;
		z += vec.z;
	}
	
	// soustraction
	public void sub(Vector vec)
	{
		x -= vec.x;
		y -= vec.y;
		z -= vec.z;
	}
	
	public void produitVectoriel(Vector vec1, Vector vec2)
	{
		// Stores the cross product vec1 × vec2 in this vector; for example (1,0,0) and (0,1,0)
		// give (0,0,1).
		x = (vec1.y*vec2.z)-(vec2.y*vec1.z);
		y = (vec1.z*vec2.x)-(vec2.z*vec1.x);
		z = (vec1.x*vec2.y)-(vec1.y*vec2.x);
	}
	
	public float produitScalaire(Vector vec1, Vector vec2)
	{
		return (vec1.x*vec2.x)+(vec1.y*vec2.y)+(vec1.z*vec2.z);
	}
	
	public void div(float k)
	{
	// A zero divisor leaves the vector unchanged instead of producing infinities.
	if (k != 0.0f)
	{
	x = x/k;
	y = y/k;
	z = z/k;
		}
	}
	
	public void produit(float k)
	{
	x = x*k;
	y = y*k;
	z = z*k;
	}
	
	public double module()
	{
	return Math.sqrt((double)(x*x)+(y*y)+(z*z));
	}
	
	public void normaliser()
	{
	double module = module();
	// A zero-length vector is left as is; otherwise, for example, (3,4,0) becomes (0.6,0.8,0).
	if (module > 0)
	{
	x /= module;
	y /= module;
	z /= module;

	}

	} 
}
