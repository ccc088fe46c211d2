-- Stand-in, written for this project, for the tax office's loader package d399_loader, on
-- PostgreSQL: a table of returns, a table of their MSCON lines, and the functions that
-- DbAccessImpl.connectDB calls. Each function answers its status text and code as OUT values
-- (code 0 done, 2 error), before its IN values. The return being loaded is the one that the last
-- insert_declaratie399 of the session stored.

DROP SCHEMA IF EXISTS d399_loader CASCADE;
CREATE SCHEMA d399_loader;

CREATE TABLE d399_loader.declaratie399 (
  id                   serial PRIMARY KEY,
  year                 integer,
  month                integer,
  quarter              integer,
  correction           integer,
  nil_vat_return       integer,
  period_start_date    date,
  period_end_date      date,
  vat_return_reference varchar(22),
  moss_voes            varchar(2),
  currency             varchar(3),
  vat_id_num           varchar(10),
  name                 varchar(200),
  address              varchar(1000),
  phone                varchar(15),
  email                varchar(200),
  family_name          varchar(75),
  first_name           varchar(75),
  title                varchar(50),
  grand_total          numeric(16,3),
  grand_total_msid     numeric(16,3),
  grand_total_msest    numeric(16,3),
  -- the status handed to end_declaratie: 0 without blocking errors, 1 with
  status               integer
);

CREATE TABLE d399_loader.mscon (
  id               serial PRIMARY KEY,
  declaratie399_id integer NOT NULL REFERENCES d399_loader.declaratie399 (id),
  mscon_state      varchar(2),
  vat_rate_type    varchar(1),
  vat_rate         numeric(5,2),
  taxable_amount   numeric(16,3),
  vat_amount       numeric(16,3),
  fix_est          varchar(2),
  vat_id_num_fe    varchar(12)
);

-- the id of the return being loaded in this session; an error when there is none
CREATE FUNCTION d399_loader.current_id() RETURNS integer AS $$
DECLARE
  v_id integer := nullif(current_setting('d399_loader.declaratie399_id', true), '')::integer;
BEGIN
  IF v_id IS NULL THEN
    RAISE EXCEPTION 'no return is being loaded';
  END IF;
  RETURN v_id;
END;
$$ LANGUAGE plpgsql;

CREATE FUNCTION d399_loader.insert_declaratie399(OUT status varchar, OUT code integer,
    p_year varchar, p_month varchar, p_quarter varchar, p_correction varchar, p_nil_vat_return varchar,
    p_period_start_date varchar, p_period_end_date varchar, p_vat_return_reference varchar,
    p_moss_voes varchar, p_currency varchar, p_vat_id_num varchar, p_name varchar, p_address varchar,
    p_phone varchar, p_email varchar, p_family_name varchar, p_first_name varchar, p_title varchar,
    p_grand_total varchar, p_grand_total_msid varchar, p_grand_total_msest varchar) AS $$
DECLARE
  v_id integer;
BEGIN
  INSERT INTO d399_loader.declaratie399 (year, month, quarter, correction, nil_vat_return,
      period_start_date, period_end_date, vat_return_reference, moss_voes, currency, vat_id_num,
      name, address, phone, email, family_name, first_name, title,
      grand_total, grand_total_msid, grand_total_msest)
    VALUES (p_year::integer, p_month::integer, p_quarter::integer, p_correction::integer, p_nil_vat_return::integer,
      p_period_start_date::date, p_period_end_date::date, p_vat_return_reference, p_moss_voes, p_currency, p_vat_id_num,
      p_name, p_address, p_phone, p_email, p_family_name, p_first_name, p_title,
      p_grand_total::numeric, p_grand_total_msid::numeric, p_grand_total_msest::numeric)
    RETURNING id INTO v_id;
  PERFORM set_config('d399_loader.declaratie399_id', v_id::text, false);
  status := 'declaratie399 ' || v_id;
  code := 0;
EXCEPTION WHEN others THEN
  PERFORM set_config('d399_loader.declaratie399_id', '', false);
  status := SQLERRM;
  code := 2;
END;
$$ LANGUAGE plpgsql;

CREATE FUNCTION d399_loader.insert_mscon(OUT status varchar, OUT code integer,
    p_mscon_state varchar, p_vat_rate_type varchar, p_vat_rate varchar, p_taxable_amount varchar,
    p_vat_amount varchar, p_fix_est varchar, p_vat_id_num_fe varchar) AS $$
DECLARE
  v_id integer;
BEGIN
  v_id := d399_loader.current_id();
  INSERT INTO d399_loader.mscon (declaratie399_id, mscon_state, vat_rate_type, vat_rate,
      taxable_amount, vat_amount, fix_est, vat_id_num_fe)
    VALUES (v_id, p_mscon_state, p_vat_rate_type, p_vat_rate::numeric,
      p_taxable_amount::numeric, p_vat_amount::numeric, p_fix_est, p_vat_id_num_fe);
  status := 'MSCON of declaratie399 ' || v_id;
  code := 0;
EXCEPTION WHEN others THEN
  status := SQLERRM;
  code := 2;
END;
$$ LANGUAGE plpgsql;

CREATE FUNCTION d399_loader.validari_finale(OUT status varchar, OUT code integer,
    p_an varchar, p_luna varchar) AS $$
DECLARE
  v_id integer;
BEGIN
  v_id := d399_loader.current_id();
  status := 'declaratie399 ' || v_id || ': '
            || (SELECT count(*) FROM d399_loader.mscon WHERE declaratie399_id = v_id) || ' MSCON';
  code := 0;
EXCEPTION WHEN others THEN
  status := SQLERRM;
  code := 2;
END;
$$ LANGUAGE plpgsql;

CREATE FUNCTION d399_loader.end_declaratie(OUT status varchar, OUT code integer,
    p_status integer) AS $$
DECLARE
  v_id integer;
BEGIN
  v_id := d399_loader.current_id();
  UPDATE d399_loader.declaratie399 SET status = p_status WHERE id = v_id;
  PERFORM set_config('d399_loader.declaratie399_id', '', false);
  status := 'declaratie399 ' || v_id || ' ended with status ' || p_status;
  code := 0;
EXCEPTION WHEN others THEN
  status := SQLERRM;
  code := 2;
END;
$$ LANGUAGE plpgsql;
